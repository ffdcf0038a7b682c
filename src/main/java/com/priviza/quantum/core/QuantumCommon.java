/*
 * Runs the one-time boot sequence for the loader: it starts the logger and config, logs catalog
 * sizes, picks an LLM client and derives the TTS and STT clients from it, picks voice capture and
 * playback, registers platform entities, installs the memory summariser and fires optional smoke
 * tests. Each chosen service is published through a provider's set method, and later code (the
 * summariser and the roundtrip test) reads it back through get at call time, not from the local
 * variables. The order matters: logging comes first, config before any secrets check, and the
 * providers are set before anything that reads them. A JVM shutdown hook registered last drains
 * the EventBus and then closes the logger.
 */
package com.priviza.quantum.core;

/**
 * Loader-agnostic shared init. Wires logging, config, the LLM/TTS/STT
 * providers, voice capture and playback, platform entity registration and
 * the conversation-memory summariser.
 */
public final class QuantumCommon {

    public static final String MOD_ID = "quantum";
    /** Mod version. */
    public static final String VERSION = "0.8.176";

    private QuantumCommon() {
        // utility class — no instances
    }

    /**
     * Called once during loader init. Initializes the logger and config,
     * logs the data catalog sizes, sets up the LLM and voice providers,
     * registers platform entities, installs the memory summariser and
     * optionally runs boot smoke tests.
     */
    public static void init() {
        // The logger comes first so that every later step of init, including the error paths, has
        // somewhere to write.
        QuantumLogger.init(VERSION);
        // Config is loaded eagerly so the rest of init can read values.
        QuantumConfig.load();

        // Only a log line; no EventBus method is called. The bus needs no setup, because its
        // subscriber map is a static field that exists as soon as the class loads.
        QuantumLogger.info("EVENT", "EventBus armed (no subscribers yet)");

        // Log data catalog sizes at boot.
        QuantumLogger.info("DATA", "Catalogs loaded: BlockNames "
            + com.priviza.quantum.data.BlockNames.BLOCK_NAMES.size()
            + " names + "
            + com.priviza.quantum.data.BlockNames.FLOWER_PATHS.size()
            + " flowers, MobCatalog "
            + com.priviza.quantum.data.MobCatalog.ALL_NAMES.size()
            + " mobs ("
            + com.priviza.quantum.data.MobCatalog.HOSTILE_NAMES.size()
            + " hostile + "
            + com.priviza.quantum.data.MobCatalog.PEACEFUL_NAMES.size()
            + " peaceful + "
            + com.priviza.quantum.data.MobCatalog.BOSS_NAMES.size()
            + " boss)");
        // Reading these static collections makes their classes initialise here at boot, so an
        // error thrown while they load propagates out of init instead of surfacing at first use.
        QuantumLogger.info("DATA", "ItemAliases loaded "
            + com.priviza.quantum.data.ItemAliases.DIRECT_ALIASES.size()
            + " direct + "
            + com.priviza.quantum.data.ItemAliases.EXT_ALIASES.size()
            + " ext aliases + "
            + com.priviza.quantum.data.ItemAliases.PLURAL_EXCEPTIONS.size()
            + " plural exceptions");

        // The "8 category files" figure is fixed text in the message; it is not counted from
        // RECIPES.
        QuantumLogger.info("DATA", "CraftingRecipes loaded "
            + com.priviza.quantum.crafting.CraftingRecipes.RECIPES.size()
            + " recipes across 8 category files");
        // This line and the ones after it up to the blueprint count log fixed text only; they
        // check nothing at runtime, so they stay true only if they are edited along with the
        // behaviour they describe.
        QuantumLogger.info("DATA", "CraftTask + ChainCraftTask wired — voice 'craft <item>' walks to nearest crafting_table (8-block scan), instant-craft with batch math + ingredient consume + output produce");
        QuantumLogger.info("DATA", "Auto-make-crafting-table wired — tableless 2x2 recipes skip table scan; ChainCraftTask prepends crafting_table sub-chain when none in world/inv; CraftTask auto-places from inv via placeBlockNear");
        QuantumLogger.info("DATA", "ChainCraft TTS: 2 messages (one chain-level start ack + one final outcome); intermediate steps silent");
        QuantumLogger.info("DATA", "TTS latency: response_format=pcm; OpenALAudioPlayback sniffs RIFF magic so both raw-PCM + legacy WAV payloads play");
        QuantumLogger.info("DATA", "TTS model: tts-1 (default) — real-time-optimized for sub-second gen latency on short acks");
        QuantumLogger.info("DATA", "TTS ordering: requests serialized via single-thread executor — preserves \"Crafting X.\" -> \"Crafted X.\" sequence even under HTTP jitter");
        QuantumLogger.info("INTENT", "Entity sanitization: trailing JSON-artifact trim on extractEntities string values");
        QuantumLogger.info("DATA", "LowHpFleeChain registered (priority 70 fire at HP<10.0 / 65 finish; defers to active CombatTask + any hostile within 5 blocks)");
        QuantumLogger.info("DATA", "MobDefenseChain registered (priority 80 base / 89 fuse-cap; cluster + lone-melee INSTALL CombatTask, only fusing creeper flees)");
        QuantumLogger.info("DATA", "EmergencyUnstuckChain registered (priority 60 fire after 80-tick position-static; water-aware swim-up branch logs entry + jump count on give-up)");

        // Printing loaded and expected counts side by side makes a short load stand out in the
        // log; the other three counts come from the same registry.
        QuantumLogger.info("DATA", "BlueprintRegistry loaded "
                + com.priviza.quantum.building.BlueprintRegistry.loadedCount() + "/"
                + com.priviza.quantum.building.BlueprintRegistry.expectedCount()
                + " blueprints (+ " + com.priviza.quantum.building.BlueprintRegistry.aliasCount()
                + " aliases, " + com.priviza.quantum.building.BlueprintRegistry.overrideCount()
                + " overrides, " + com.priviza.quantum.building.BlueprintRegistry.lookupKeyCount()
                + " total lookup keys) from assets/quantum/blueprints/");
        // Fixed descriptive text, like the two lines above the blueprint count; no building code
        // runs here.
        QuantumLogger.info("DATA", "BuildTask wired — voice 'Build a cottage' → BlueprintRegistry.findBlueprint → place block-by-block from owner inventory; NATURAL_BLOCKS preserves player decor; 15-skip cap aborts unbuildable terrain; skipped blocks retried in second pass (torches-after-walls)");
        QuantumLogger.info("DATA", "Build mode: CREATIVE (no inventory consume) — survival hook deferred to ChainBuildTask; no player-inventory code (Quantum consumes from her OWN CompanionInventory only). Blockstate parser (door/bed/lantern/chest orientations preserved); FallSafety MIN_FALL_FOR_BUCKET=4 (no MLG on walks off 1-2 block ledges); EmergencyUnstuckChain skips BuildTask (build is intentionally stationary). BedBlock + DoorBlock auto-pair the partner (Nova JSON exports store single palette entries; bed-foot → head, door-lower → upper) + idempotency skip-if-same-block at target (clean re-runs). Auto-FACING rescue — when canSurvive fails on a directional block whose blueprint dropped its [facing=...] blockstate, try each sturdy direction's opposite for FACING until one passes (fixes ~362 placements across 27 blueprints — wall_torch + ladder + chest + furnace + stairs + fence_gate + trapdoor). Nav-timeout (80 ticks per target) prevents an infinite hang when she walls herself in and can't reach roof slabs. Pillar-up — when target.y - me.y > 2 AND nav stuck > 40 ticks, teleport up FIRST then place cobblestone at old feet position (Nova BuildingSystem.buildScaffoldTo pattern). Throttled 6 ticks per step, capped at 12 blocks globally per build. TTS 'but N couldn't be placed' subtracts second-pass recoveries from main-pass skips. NovaSync × Quantum multiplayer-companion bridge: on multiplayer JOIN, QuantumSyncClient probes /api/quantum/health at port 8585; gracefully degrades on 404/refused so non-Quantum-aware servers stay singleplayer-mode. Then /hello + entity spawn via NovaSync's FakeHumanEntity (client's PathfinderMob is integrated-server-only).");

        // LLM client setup: OpenAIClient when an API key is configured,
        // NoOpLLMClient otherwise or when construction fails.
        com.priviza.quantum.llm.LLMClient llm;
        // Only a configured key leads to a real client; with no key the NoOp client is used and no
        // network client is built.
        if (QuantumConfig.secrets().hasOpenAiKey()) {
            // The fallback below means a constructor failure never leaves llm unassigned, so the
            // rest of init always has a usable client.
            try {
                llm = new com.priviza.quantum.llm.OpenAIClient(
                    QuantumConfig.secrets().openaiApiKey());
            } catch (Exception ex) {
                // The exception class name goes into the message text as well as being passed
                // along, so the cause is visible on a single log line.
                QuantumLogger.error("LLM", "OpenAIClient construction failed ("
                    + ex.getClass().getSimpleName() + ") — falling back to NoOp", ex);
                llm = new com.priviza.quantum.llm.NoOpLLMClient();
            }
        } else {
            llm = new com.priviza.quantum.llm.NoOpLLMClient();
        }
        // This registers the client globally. The summariser reads it back through
        // LLMProvider.get() on each call, so swapping the provider later also changes which client
        // the summariser uses.
        com.priviza.quantum.llm.LLMProvider.set(llm);
        QuantumLogger.info("LLM", "Provider: " + llm.providerName()
            + " (dim=" + llm.embeddingDimension() + ", "
            + (QuantumConfig.secrets().hasOpenAiKey()
                ? "API key present, ready for calls"
                : "no API key — edit config/quantum/secrets.json to enable real LLM")
            + ")");

        // OpenAIClient also serves as the TTS and STT client; with a NoOp
        // LLM, voice is NoOp too.
        com.priviza.quantum.llm.TTSClient tts =
            (llm instanceof com.priviza.quantum.llm.OpenAIClient)
                ? (com.priviza.quantum.llm.OpenAIClient) llm
                : new com.priviza.quantum.llm.NoOpTTSClient();
        // The same OpenAIClient instance serves as LLM, TTS and STT. Any other client type gets
        // separate NoOp voice clients, so voice stays NoOp whenever the LLM is.
        com.priviza.quantum.llm.STTClient stt =
            (llm instanceof com.priviza.quantum.llm.OpenAIClient)
                ? (com.priviza.quantum.llm.OpenAIClient) llm
                : new com.priviza.quantum.llm.NoOpSTTClient();
        // Both voice providers are set before any smoke test runs, and the roundtrip test depends
        // on this.
        com.priviza.quantum.llm.TTSProvider.set(tts);
        com.priviza.quantum.llm.STTProvider.set(stt);
        // The cast to read ttsModel() runs only inside the instanceof branch, so a NoOp client
        // never reaches it and its line carries just the provider name.
        QuantumLogger.info("LLM", "TTS provider: " + tts.providerName()
            + (tts instanceof com.priviza.quantum.llm.OpenAIClient
                ? " (" + ((com.priviza.quantum.llm.OpenAIClient) tts).ttsModel()
                    + ", voice=nova default, response_format=pcm)"
                : ""));
        // The transcription model named here is fixed text; it is not read from the client.
        QuantumLogger.info("LLM", "STT provider: " + stt.providerName()
            + (stt instanceof com.priviza.quantum.llm.OpenAIClient
                ? " (gpt-4o-mini-transcribe, multipart upload)"
                : ""));

        // Voice capture via the JavaSound microphone line.
        com.priviza.quantum.voice.VoiceCapture voice =
            new com.priviza.quantum.voice.JavaSoundVoiceCapture();
        // Capture has no switch: it is always JavaSound, unlike playback below.
        com.priviza.quantum.voice.VoiceProvider.set(voice);
        QuantumLogger.info("VOICE", "Voice capture provider: " + voice.providerName()
            + " (16 kHz / 16-bit / mono WAV)");

        // Playback provider — OpenAL by default; JavaSound Clip is an opt-in
        // fallback via -Dquantum.audio.use-javasound=true.
        com.priviza.quantum.voice.AudioPlayback playback;
        // The property defaults to "false", and only "true" in any letter case selects JavaSound.
        // Values such as "yes" or "1" fall through to OpenAL.
        if ("true".equalsIgnoreCase(System.getProperty("quantum.audio.use-javasound", "false"))) {
            playback = new com.priviza.quantum.voice.JavaSoundAudioPlayback();
            QuantumLogger.info("VOICE", "Audio playback provider: "
                + playback.providerName() + " (javax.sound Clip — opt-in fallback)");
        } else {
            // OpenAL is the default branch, taken whenever the property is absent or not "true".
            playback = new com.priviza.quantum.voice.OpenALAudioPlayback();
            QuantumLogger.info("VOICE", "Audio playback provider: "
                + playback.providerName() + " (LWJGL OpenAL using MC's existing context = same routing as game sounds)");
        }
        // Exactly one playback instance is registered here. The roundtrip smoke test later plays
        // through whatever this call set.
        com.priviza.quantum.voice.AudioPlaybackProvider.set(playback);

        // Platform entity registration; a failure is logged and init goes on.
        com.priviza.quantum.platform.Platform p =
            com.priviza.quantum.platform.PlatformProvider.get();
        // Catching Throwable rather than Exception keeps Errors from registration from aborting
        // init, so the summariser and the shutdown hook are still installed.
        try {
            p.registerEntities();
        } catch (Throwable t) {
            // The log names the entity spawn voice command as the feature lost, and init carries
            // on.
            QuantumLogger.error("ENTITY", "registerEntities FAILED — entity spawn voice command will not work: "
                + t.getClass().getSimpleName() + ": " + t.getMessage(), t);
        }

        // These Platform calls sit outside the try above, so an exception from them ends init
        // before the summariser and the shutdown hook are installed.
        QuantumLogger.info("QUANTUM", "Platform: " + p.describe());
        QuantumLogger.info("QUANTUM", "Quantum v" + VERSION
            + " ready — MC " + p.mcVersion()
            + ", fabric-loader " + p.loaderVersion()
            + ", fabric-api " + p.fabricApiVersion()
            + ", LLM provider: " + llm.providerName());
        // File-logging state — three branches: active, disabled via
        // -Dquantum.log.file=false, or enabled but the file open failed.
        if (QuantumLogger.isFileLoggingActive()) {
            // The path printed comes from the logger, so the tail command matches wherever the
            // file actually opened.
            QuantumLogger.info("QUANTUM", "File logging active. Tail with: powershell Get-Content -Path "
                + QuantumLogger.getLogFile() + " -Wait");
        } else if (!QuantumLogger.isFileEnabled()) {
            // isFileEnabled() false means the system property turned file logging off, so no file
            // open was attempted.
            QuantumLogger.warn("QUANTUM", "File logging DISABLED via -Dquantum.log.file=false "
                + "— SLF4J only. This is the recommended setting for end-user "
                + "CurseForge installs.");
        } else {
            // Reached only when file logging was enabled but isFileLoggingActive() is false, which
            // the message reports as a failed open.
            QuantumLogger.warn("QUANTUM", "File logging DISABLED (file open failed) "
                + "— SLF4J only. Logs will appear in MC's latest.log but not "
                + "quantum_debug.log.");
        }
        // Fixed text; the cap, model and file layout it describes are not read from
        // ConversationMemory here.
        QuantumLogger.info("QUANTUM", "ConversationMemory active. "
            + "Per-player JSON store at config/quantum/memory/<world>_<uuid>.json. "
            + "64-turn cap, rolling-summary compaction via gpt-4o-mini. "
            + "Cache-friendly prompt structure (memory in user message, "
            + "system prompt static). Single-flight push-to-talk gate.");

        // Install the LLM-backed summariser so ConversationMemory can
        // compress aged turns into the rolling summary.
        com.priviza.quantum.memory.ConversationMemory.installSummariser(
            QuantumCommon::summariseConversationTurns);

        // With a real LLM client, fire one-shot chat and embed smoke tests
        // unless -Dquantum.llm.smoke-test=false.
        if (llm instanceof com.priviza.quantum.llm.OpenAIClient openaiClient
                && !"false".equalsIgnoreCase(System.getProperty("quantum.llm.smoke-test", "true"))) {
            // The pattern variable openaiClient is bound only when llm is an OpenAIClient. The
            // smoke-test property defaults to "true", so only a case-insensitive "false" skips
            // these tests. Both tests return at once, and init does not wait for their replies.
            runChatSmokeTest(llm);
            runEmbedSmokeTest(llm);
            // TTS→STT roundtrip, opt-in via -Dquantum.audio.boot-smoke=true,
            // started after a 5 s delay.
            if ("true".equalsIgnoreCase(System.getProperty("quantum.audio.boot-smoke", "false"))) {
                // delayedExecutor without an executor argument runs the task on
                // CompletableFuture's default async executor after 5 seconds, so init does not
                // block on it.
                java.util.concurrent.CompletableFuture.delayedExecutor(
                        5, java.util.concurrent.TimeUnit.SECONDS)
                    .execute(() -> runRoundtripSmokeTest(openaiClient));
            }
        }

        // Register a JVM shutdown hook so the bus drains and the log file
        // closes cleanly when MC exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // One try covers both calls, so a Throwable from the bus shutdown skips the logger
            // shutdown, and nothing is rethrown during JVM exit.
            try {
                // The bus is cleared first because EventBus.shutdown() logs its cleared count
                // through QuantumLogger, which must still be open.
                EventBus.shutdown();
                QuantumLogger.shutdown();
            } catch (Throwable ignored) {}
        }, "quantum-shutdown"));
    }

    /**
     * Send one short chat request at boot and log the reply, timing and
     * token counts, or the failure.
     */
    private static void runChatSmokeTest(com.priviza.quantum.llm.LLMClient llm) {
        // The request is sent asynchronously; this method returns as soon as the callback is
        // attached.
        QuantumLogger.info("LLM", "Chat smoke test starting — sending 'hello' to gpt-4o-mini...");
        // Wall time is measured locally from this point, separately from resp.elapsedMillis(), so
        // both figures appear in the success line.
        long started = System.currentTimeMillis();
        // A single user message, a fixed model and TEXT format keep the request small and the
        // reply short.
        com.priviza.quantum.llm.LLMRequest req =
            new com.priviza.quantum.llm.LLMRequest(
                java.util.List.of(com.priviza.quantum.llm.Message.user("Say hello in 5 words or less.")),
                "gpt-4o-mini",
                java.util.Optional.of(20),
                java.util.Optional.of(0.0),
                com.priviza.quantum.llm.ResponseFormat.TEXT,
                java.util.Optional.empty());
        // The callback runs on whichever thread completes the future. A failure is only logged and
        // never rethrown, so a broken endpoint cannot affect boot.
        llm.complete(req).whenComplete((resp, err) -> {
            // This covers the whole time up to the callback, including any delay before the future
            // completes.
            long wall = System.currentTimeMillis() - started;
            if (err != null) {
                QuantumLogger.error("LLM", "Chat smoke test FAILED after " + wall
                    + "ms wall — " + err.getClass().getSimpleName() + ": " + err.getMessage(), err);
            } else {
                // Whitespace runs collapse to single spaces, so a reply like "Hi\n  there " logs
                // as "Hi there" on one line; a null content logs as "(null)".
                String oneLine = resp.content() == null ? "(null)"
                    : resp.content().replaceAll("\\s+", " ").trim();
                QuantumLogger.info("LLM", "Chat smoke test OK in " + resp.elapsedMillis()
                    + "ms (" + wall + "ms wall): \"" + oneLine + "\" — "
                    + resp.promptTokens() + " in / " + resp.completionTokens()
                    + " out tokens, model=" + resp.modelUsed());
            }
        });
    }

    /**
     * LLM-backed conversation summariser for
     * {@link com.priviza.quantum.memory.ConversationMemory}. Merges the
     * oldest turns with the existing summary into one paragraph of at most
     * 500 characters. Returns {@code null} on empty input, an empty reply,
     * a 15 s timeout or any exception.
     *
     * <p>Blocks on the LLM future via {@code .get()} to bridge the
     * CompletableFuture API to the synchronous summariser callback.
     */
    private static String summariseConversationTurns(
            java.util.List<com.priviza.quantum.memory.MemoryEntry> oldest,
            String existingSummary,
            String playerName) {
        // Null or empty input returns null before any prompt is built or LLM call is made.
        if (oldest == null || oldest.isEmpty()) return null;
        // This outer try turns any exception, including an execution failure from get() below,
        // into a logged warning and a null result.
        try {
            // The turns are rendered to text once and embedded in the user message, not sent as
            // separate chat messages.
            String turnsText = com.priviza.quantum.memory.MemoryPromptRenderer
                .renderForSummariser(oldest);
            // A null or blank name becomes "the player", so the prompt then ends with: Begin with:
            // "Earlier with the player:".
            String safeName = (playerName == null || playerName.isBlank()) ? "the player" : playerName;
            // With no prior summary the model is told so outright, so it does not invent one to
            // merge.
            String existingClause = (existingSummary == null || existingSummary.isBlank())
                ? "There is no prior summary."
                : "Existing summary: " + existingSummary;
            // The escaped quote just before the closing delimiter leaves a literal closing quote
            // after the colon, and formatted() fills %s with safeName. The text block strips its
            // common indentation.
            String systemPrompt = """
                You are compressing a Minecraft conversation log between a player and their AI companion named Quantum. Write ONE paragraph (max 500 characters) that preserves what matters for future continuity:
                - The player's name and any nicknames they use for Quantum.
                - Time range covered (e.g. "across about 40 minutes of play").
                - Key actions taken together (mining trips, builds started/finished, fights survived).
                - Important items, blocks, or coordinates the player asked Quantum to remember.
                - Any promises Quantum made or relationship moments (jokes, fears, callbacks).
                Drop transient noise: inventory counts, exact coordinates of routine blocks, debug logs, repeated banter. Do NOT use JSON, lists, or headings. Natural prose only.
                If a prior summary exists, MERGE it with the new turns into a single coherent paragraph — do NOT just concatenate. Begin with: "Earlier with %s:\"""".formatted(safeName);
            // The existing-summary clause comes first, followed by a blank line and then the new
            // turns, so the merge input reads in order from old to new.
            String userMessage = existingClause + "\n\nNew turns to merge:\n" + turnsText;
            // Unlike the chat smoke test, this request sends a system message as well, with a
            // larger limit of 200 and 0.3 in place of 0.0.
            com.priviza.quantum.llm.LLMRequest req = new com.priviza.quantum.llm.LLMRequest(
                java.util.List.of(
                    com.priviza.quantum.llm.Message.system(systemPrompt),
                    com.priviza.quantum.llm.Message.user(userMessage)
                ),
                "gpt-4o-mini",
                java.util.Optional.of(200),
                java.util.Optional.of(0.3),
                com.priviza.quantum.llm.ResponseFormat.TEXT,
                java.util.Optional.empty());
            // Timing starts after the prompt is built, so the logged milliseconds cover only the
            // LLM round trip.
            long started = System.currentTimeMillis();
            com.priviza.quantum.llm.LLMResponse resp;
            // Only the timeout is caught here, so it gets its own warning; any other failure falls
            // through to the outer catch.
            try {
                // The provider is read at call time. get with a timeout blocks the calling thread
                // for up to 15 s while waiting for the reply.
                resp = com.priviza.quantum.llm.LLMProvider.get()
                    .complete(req)
                    .get(15, java.util.concurrent.TimeUnit.SECONDS);
            } catch (java.util.concurrent.TimeoutException te) {
                // The elapsed figure is measured, not assumed, so it shows how far past 15 s the
                // wait actually ran.
                QuantumLogger.warn("MEMORY", "Summariser timed out at 15 s after "
                    + (System.currentTimeMillis() - started) + "ms — fallback");
                return null;
            }
            // A null response is treated the same as empty content.
            String s = (resp == null) ? null : resp.content();
            // A blank reply, such as only spaces, counts as no summary.
            if (s == null || s.isBlank()) return null;
            s = s.trim();
            // A hard cut: a 620-character reply keeps its first 500 characters, possibly ending
            // mid-word.
            if (s.length() > 500) s = s.substring(0, 500);
            QuantumLogger.info("MEMORY", "Summariser produced " + s.length()
                + " chars in " + (System.currentTimeMillis() - started)
                + "ms (model=" + resp.modelUsed()
                + ", " + resp.promptTokens() + " in / "
                + resp.completionTokens() + " out tokens)");
            // The returned text is already trimmed and at most 500 characters.
            return s;
        } catch (Exception e) {
            // Logged as a warning, not an error, because returning null already tells the caller
            // there is no summary.
            QuantumLogger.warn("MEMORY", "Summariser exception — "
                + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * TTS-to-STT roundtrip smoke test: synthesizes "Hello.", plays it
     * aloud, then transcribes the same audio and logs the result.
     */
    private static void runRoundtripSmokeTest(com.priviza.quantum.llm.OpenAIClient openai) {
        // Runs on the delayed executor started in init, so it does not hold up boot.
        QuantumLogger.info("LLM", "TTS→playback→STT roundtrip smoke test starting — synthesize 'Hello.', play, transcribe...");
        // One start time serves both stages, so the final wall figure covers TTS and STT together.
        long started = System.currentTimeMillis();
        // thenCompose chains transcription onto synthesis, so the STT future replaces the TTS one,
        // and a TTS failure skips the stage lambda entirely.
        openai.tts("Hello.", "nova")
            .thenCompose(wavBytes -> {
                // This is measured inside the stage, so it covers synthesis alone.
                long ttsWall = System.currentTimeMillis() - started;
                // Log the first four bytes to check for the RIFF header.
                String preview = wavBytes.length >= 4
                    ? String.format(java.util.Locale.ROOT,
                        "[0x%02X 0x%02X 0x%02X 0x%02X]",
                        wavBytes[0], wavBytes[1], wavBytes[2], wavBytes[3])
                    : "(short, " + wavBytes.length + " bytes)";
                // The first four bytes are logged next to the expected RIFF values, so whether a
                // WAV header is present can be read straight off the line.
                QuantumLogger.info("LLM", "Roundtrip TTS stage OK in " + ttsWall + "ms wall: "
                    + wavBytes.length + " bytes WAV, first 4 = " + preview
                    + " (RIFF expected: 'R'=0x52 'I'=0x49 'F'=0x46 'F'=0x46) — playing aloud + sending to STT...");
                // Play aloud and send the same bytes to STT.
                com.priviza.quantum.voice.AudioPlaybackProvider.get().play(wavBytes);
                // The same byte array is handed to playback and to transcription, so what is heard
                // is exactly what is transcribed.
                return openai.transcribe(wavBytes, "audio/wav");
            })
            .whenComplete((text, err) -> {
                // This runs once for the whole chain, so wall is the total time of both stages.
                long wall = System.currentTimeMillis() - started;
                // An error from either stage arrives here, because thenCompose passes a failure
                // from synthesis straight through to this callback.
                if (err != null) {
                    QuantumLogger.error("LLM", "Roundtrip smoke test FAILED after " + wall
                        + "ms wall — " + err.getClass().getSimpleName()
                        + ": " + err.getMessage(), err);
                } else {
                    // The transcript is quoted so that empty text or stray whitespace stays
                    // visible in the log.
                    QuantumLogger.info("LLM", "Roundtrip STT stage OK in " + wall
                        + "ms wall total: STT returned \"" + text + "\"");
                }
            });
    }

    /**
     * Embed a tiny known string at boot. Confirms the embedding endpoint
     * returns a populated vector; logs the first three floats so we can
     * eyeball the response.
     */
    private static void runEmbedSmokeTest(com.priviza.quantum.llm.LLMClient llm) {
        // Like the chat test, this returns at once; the result is logged from the callback.
        QuantumLogger.info("LLM", "Embed smoke test starting — embedding 'hello' via text-embedding-3-small...");
        long started = System.currentTimeMillis();
        // An error is logged and swallowed, the same way as in the chat test.
        llm.embed("hello").whenComplete((emb, err) -> {
            long wall = System.currentTimeMillis() - started;
            if (err != null) {
                QuantumLogger.error("LLM", "Embed smoke test FAILED after " + wall
                    + "ms wall — " + err.getClass().getSimpleName() + ": " + err.getMessage(), err);
            } else {
                // A vector with fewer than three entries prints "(short)" instead of indexing past
                // its end. This format uses the default locale, so the decimal separator can
                // differ from the Locale.ROOT output used in the roundtrip preview.
                String preview = emb.vector().length >= 3
                    ? String.format("[%.4f, %.4f, %.4f, ...]",
                        emb.vector()[0], emb.vector()[1], emb.vector()[2])
                    : "(short)";
                // isNoOp is logged next to the dimension and model, so a placeholder embedding can
                // be told apart from a real one.
                QuantumLogger.info("LLM", "Embed smoke test OK in " + wall
                    + "ms wall: dim=" + emb.dimension()
                    + ", model=" + emb.model()
                    + ", isNoOp=" + emb.isNoOp()
                    + ", preview=" + preview);
            }
        });
    }
}
