package com.priviza.quantum.client;

import com.priviza.quantum.core.QuantumConfig;
import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.intent.IntentRouter;
import com.priviza.quantum.llm.STTProvider;
import com.priviza.quantum.llm.TTSProvider;
import com.priviza.quantum.memory.ConversationMemory;
import com.priviza.quantum.memory.MemoryPromptRenderer;
import com.priviza.quantum.memory.MemoryStore;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformKey;
import com.priviza.quantum.platform.PlatformKeyCategory;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.platform.keybinding.PlatformKeyBinding;
import com.priviza.quantum.voice.AudioPlaybackProvider;
import com.priviza.quantum.voice.VoiceProvider;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client-side common init for Quantum.
 *
 * <p><b>Lifecycle:</b> {@link #init()} registers the Y / Z / G / H key
 * bindings with the platform's KeyBindings interface and subscribes the
 * polling handler to the platform's client tick hook. The
 * PlatformKeyBinding interface abstracts the consumeClick() polling so
 * the press-handling code below is loader-neutral.
 */
public final class QuantumClientCommon
{
    /**
     * The Y key binding that toggles Quantum (spawn / despawn).
     * Set in init() before any usage.
     */
    public static PlatformKeyBinding toggleKey;

    /**
     * Push-to-talk key binding (Z). Hold to capture mic audio;
     * release triggers STT → IntentRouter → TTS → playback.
     */
    public static PlatformKeyBinding pushToTalkKey;

    /**
     * Equipment-menu key binding (G). Pressing G while Quantum is alive
     * opens the equipment menu. No-op when no Quantum exists.
     */
    public static PlatformKeyBinding equipmentMenuKey;

    /**
     * HUD-toggle key binding (H). Presses flip the HUD flag via
     * {@link QuantumConfig#toggleHudEnabled()}.
     */
    public static PlatformKeyBinding hudToggleKey;

    /** Number of client ticks seen. */
    private static int tickCounter = 0;

    /**
     * Edge-detector for the push-to-talk key. Tracks last tick's down
     * state so press and release each fire once instead of on every
     * tick the key is held.
     */
    private static boolean pushToTalkWasDown = false;

    /** Lazily created on first use by {@link #getIntentRouter()}. */
    private static volatile IntentRouter intentRouter;

    /**
     * One in-flight Listen→Speak loop at a time. If the user mashes Z,
     * later presses are dropped until the current loop completes —
     * prevents out-of-order conversation memory. The gate is released
     * in the chain's final {@code whenComplete}.
     */
    private static final AtomicBoolean ptInFlight = new AtomicBoolean(false);

    /**
     * Minimum captured audio size (≈ 500 ms) before Whisper is asked.
     * Shorter presses are skipped so Whisper cannot hallucinate text
     * from the bias prompt on near-empty audio.
     */
    private static final int MIN_PTT_BYTES = 16_000;

    /**
     * Whether the current press acquired the gate. If a press fires while
     * {@code ptInFlight} is already true, the paired release must not run
     * the loop, otherwise it would stop the in-flight recording.
     */
    private static volatile boolean currentPressAcquiredGate = false;

    /**
     * The STT transcript from the most recent push-to-talk invocation,
     * set before the intent side-effect dispatch runs.
     */
    private static volatile String currentTranscript = null;

    /**
     * Read-only view of the most recent player transcript. The snapshot
     * may be stale or null; callers should treat it as best-effort.
     */
    public static String currentTranscriptSnapshot() { return currentTranscript; }

    /**
     * Vocabulary bias passed to Whisper as a prompt. The bias does NOT
     * force these words; it nudges the decoder toward them when audio is
     * ambiguous, so "break some cobblestone" is more likely to land as
     * "cobblestone" than "cobble stone".
     */
    private static final String WHISPER_BIAS_PROMPT =
        "Minecraft companion command. "
      + "Player: Quantum, Nova. "
      // Verbs
      + "Verbs: follow, stop, stay, come, go, mine, dig, build, craft, kill, "
      + "give, find, get, drop, place, break, spawn, despawn, summon, dismiss. "
      // Common items / blocks
      + "Items: cobblestone, stone, dirt, oak, wood, plank, log, iron, "
      + "gold, diamond, ore, pickaxe, axe, sword, torch. "
      // Common mobs
      + "Mobs: zombie, creeper, skeleton, spider, enderman, ghast, "
      + "witch, blaze, drowned. "
      // Companion modes
      + "Modes: guard, passive, aggressive, sneak. "
      // Numeric forms
      + "Counts: one, two, three, four, five, six, seven, eight, nine, "
      + "ten, twelve, fifteen, twenty, thirty, fifty, hundred, dozen, "
      + "stack, two stacks, a few, some, all. "
      // Example sentences
      + "Mine ten cobblestone. Mine five stone. Get me ten iron. "
      + "Speak naturally.";

    private QuantumClientCommon() {}

    public static void init()
    {
        QuantumLogger.info("QUANTUM", "Client init starting");
        Platform platform = PlatformProvider.get();

        // Register the Y/Z/G/H keys. The registration carries the default
        // key code; the player can rebind under Options > Controls > Key
        // Binds > Misc.
        //
        //   Y — toggle spawn / despawn.
        //   Z — push-to-talk STT/TTS voice loop.
        //   G — open the equipment menu.
        //   H — toggle the HUD.
        toggleKey = platform.getKeyBindings().register(
            "key.quantum.toggle", PlatformKey.Y, PlatformKeyCategory.MISC);
        pushToTalkKey = platform.getKeyBindings().register(
            "key.quantum.push_to_talk", PlatformKey.Z, PlatformKeyCategory.MISC);
        equipmentMenuKey = platform.getKeyBindings().register(
            "key.quantum.equipment_menu", PlatformKey.G, PlatformKeyCategory.MISC);
        hudToggleKey = platform.getKeyBindings().register(
            "key.quantum.toggle_hud", PlatformKey.H, PlatformKeyCategory.MISC);
        QuantumLogger.info("QUANTUM",
            "Keybinds registered: 'Toggle Quantum' = Y, "
            + "'Push-to-talk' = Z, "
            + "'Open Equipment' = G, "
            + "'Toggle HUD' = H "
            + "(rebind in Options→Controls→Key Binds→Misc)");

        // Subscribe to the client tick.
        platform.getClientTickHook().register(() -> {
            tickCounter++;
            // consumeClick() counts discrete presses, so none are lost to
            // frame drops or alt-tab between ticks.
            while (toggleKey.consumeClick())
            {
                // Each queued click toggles once. Two clicks in one tick spawn and then despawn.
                handleYKeyCall();
            }

            while (equipmentMenuKey.consumeClick())
            {
                handleGKeyOpenMenu();
            }

            // H-key HUD toggle: flip the HUD flag in QuantumConfig.
            while (hudToggleKey.consumeClick())
            {
                boolean now = QuantumConfig.toggleHudEnabled();
                QuantumLogger.info("EVENT",
                    "H key — HUD toggled → " + (now ? "ON" : "OFF"));
            }

            // Push-to-talk state machine. isDown() is the right signal here:
            // the key is held, so we edge-detect press and release.
            boolean isDown = pushToTalkKey.isDown();
            // Edge detection: only a transition from up to down counts as a press, so holding Z
            // across many ticks starts capture exactly once.
            if (isDown && !pushToTalkWasDown)
            {
                handlePushToTalkPress();
            }
            else if (!isDown && pushToTalkWasDown)
            {
                // Only a transition from down to up counts as a release. A release with no
                // matching press in this class is filtered out later by currentPressAcquiredGate.
                handlePushToTalkRelease();
            }
            // Update the previous-tick state after both checks, so the next tick compares against
            // this tick's value.
            pushToTalkWasDown = isDown;
        });

        QuantumLogger.info("QUANTUM",
            "Client init complete: Y + Z + G + H keybinds armed, tick handler registered");
    }

    /**
     * G-key handler. Opens the equipment menu via the platform's World
     * interface. No-op (logged) when no Quantum is alive; any throw is
     * logged rather than propagated.
     */
    private static void handleGKeyOpenMenu()
    {
        // Throwable is caught so that a failure in the menu path cannot escape into the client
        // tick hook.
        try
        {
            if (!EntitySpawner.isCompanionAlive())
            {
                QuantumLogger.info("EVENT",
                    "G key — Quantum not alive, ignoring (spawn her with Y first)");
                return;
            }
            QuantumLogger.info("EVENT", "G key — opening equipment menu");
            Platform p = PlatformProvider.get();
            p.getWorld().openEquipmentMenu();
        }
        catch (Throwable t)
        {
            QuantumLogger.warn("EVENT",
                "G key threw — " + t.getClass().getSimpleName()
                + ": " + t.getMessage());
        }
    }

    /**
     * Y-key handler. Toggles Quantum: despawn if alive, otherwise spawn
     * for the current player at the player's spawn position.
     */
    private static void handleYKeyCall()
    {
        try
        {
            if (EntitySpawner.isCompanionAlive())
            {
                QuantumLogger.info("EVENT", "Y key — Quantum alive, despawning (toggle off)");
                EntitySpawner.despawn();
                return;
            }
            QuantumLogger.info("EVENT", "Y key — Quantum not alive, spawning (toggle on)");
            Platform p = PlatformProvider.get();
            UUID uuid = p.getClientState().currentPlayerUuid().orElse(null);
            // The name falls back to "Owner" when it is unknown. A missing UUID, by contrast,
            // aborts the spawn below.
            String name = p.getClientState().currentPlayerName().orElse("Owner");
            if (uuid == null)
            {
                QuantumLogger.warn("EVENT", "Y key — no player UUID, can't spawn");
                return;
            }
            Pos3d at;
            // getWorld() may throw IllegalStateException, for example when no world is loaded.
            // That case is logged and stops the spawn instead of reaching the generic Throwable
            // handler.
            try
            {
                at = p.getWorld().currentPlayerSpawnPos().orElse(null);
            }
            catch (IllegalStateException ex)
            {
                QuantumLogger.warn("EVENT", "Y key — getWorld() threw: " + ex.getMessage());
                return;
            }
            if (at == null)
            {
                QuantumLogger.warn("EVENT", "Y key — no spawn pos available");
                return;
            }
            EntitySpawner.spawnForOwner(uuid, name, at);
        }
        catch (Throwable t)
        {
            QuantumLogger.warn("EVENT", "Y key handler threw — " + t.getClass().getSimpleName()
                + ": " + t.getMessage());
        }
    }

    /** Diagnostic: synthesizes "Hello." via TTS and plays it back. */
    private static void playHelloViaClip()
    {
        long started = System.currentTimeMillis();
        TTSProvider.get().tts("Hello.", "nova").whenComplete((wavBytes, ex) -> {
            long ttsMs = System.currentTimeMillis() - started;
            if (ex == null && wavBytes != null && wavBytes.length != 0)
            {
                QuantumLogger.info("VOICE",
                    "Y-diagnostic: TTS produced " + wavBytes.length + " WAV bytes in " + ttsMs
                    + "ms — playing via OpenAL...");
                AudioPlaybackProvider.get().play(wavBytes);
                return;
            }
            QuantumLogger.error("VOICE",
                "Y-diagnostic TTS FAILED in " + ttsMs + "ms — "
                + (ex != null ? ex.getClass().getSimpleName() + ": " + ex.getMessage() : "empty bytes"), ex);
        });
    }

    /** Returns the shared IntentRouter, creating it on first use. */
    private static IntentRouter getIntentRouter()
    {
        // Double-checked lazy init. The field is volatile, so a thread that sees a non-null value
        // sees a fully built router. The second read inside the lock stops two threads from each
        // creating one.
        IntentRouter r = intentRouter;
        if (r == null)
        {
            synchronized (QuantumClientCommon.class)
            {
                r = intentRouter;
                if (r == null)
                {
                    r = new IntentRouter();
                    intentRouter = r;
                }
            }
        }
        return r;
    }

    /**
     * Push-to-talk press: start mic capture. Skips if a previous loop is
     * still in flight (prevents conversation-memory corruption from two
     * overlapping loops).
     */
    private static void handlePushToTalkPress()
    {
        // The CAS lets exactly one press win the gate. It stays taken until the chain's final
        // whenComplete releases it, or until capture fails to start.
        if (!ptInFlight.compareAndSet(false, true))
        {
            // Mark this press as NOT having the gate — release path must
            // also bypass loop dispatch.
            currentPressAcquiredGate = false;
            QuantumLogger.warn("VOICE",
                "Push-to-talk PRESSED but a prior loop is still in flight "
                + "— IGNORED to prevent out-of-order conversation memory");
            return;
        }
        // The gate is recorded as owned before capture starts, so the paired release knows to run
        // the loop.
        currentPressAcquiredGate = true;

        boolean started = VoiceProvider.get().startCapture();
        QuantumLogger.info("VOICE",
            "Push-to-talk PRESSED — capture "
            + (started ? "started" : "FAILED to start"));
        // A failed start releases the gate here, because no chain will run to release it.
        if (!started)
        {
            // Failed to capture — release the gate immediately so a subsequent
            // press can retry rather than dropping forever.
            ptInFlight.set(false);
            currentPressAcquiredGate = false;
            VoiceState.setPhase(VoiceState.Phase.ERROR, "mic failed");
        }
        else
        {
            VoiceState.setPhase(VoiceState.Phase.LISTENING);
        }
    }

    /**
     * Push-to-talk release: stop capture + kick off the Listen→Speak
     * chain (STT → IntentRouter → dispatch side-effects → TTS → playback).
     * Releases the in-flight gate when complete or on error so the
     * player can press again.
     */
    private static void handlePushToTalkRelease()
    {
        // If THIS press did NOT acquire the gate (rejected by a prior
        // in-flight loop), don't run the loop on release. Firing it anyway
        // would stop the first press's recording mid-stream.
        if (!currentPressAcquiredGate)
        {
            QuantumLogger.info("VOICE",
                "Push-to-talk RELEASED but the paired press was rejected "
                + "by the gate — skipping loop");
            return;
        }
        // Clear the ownership flag so a later release without a fresh winning press skips the
        // loop.
        currentPressAcquiredGate = false;

        // Flip to THINKING the moment Z is released.
        VoiceState.setPhase(VoiceState.Phase.THINKING);

        QuantumLogger.info("VOICE",
            "Push-to-talk RELEASED — full loop: refresh-memory → STT(bias) → IntentRouter → TTS → playback...");
        long started = System.currentTimeMillis();

        // Refresh ConversationMemory's active store BEFORE recording any new
        // entries; it supplies last-turn context to the IntentRouter.
        MemoryStore activeBefore = ConversationMemory.refreshActiveFromPlatform();

        // Reset the transcript so a stale value from a prior press can't
        // bleed into this invocation's dispatch.
        currentTranscript = null;

        VoiceProvider.get().stopCapture()
            .thenCompose(wavBytes -> {
                long stopWall = System.currentTimeMillis() - started;
                // Empty means nothing was captured. An STT failure propagates
                // through transcribe()'s own exceptional completion so the
                // whenComplete error branch can log it.
                if (wavBytes.length == 0)
                {
                    QuantumLogger.warn("VOICE",
                        "Push-to-talk produced 0 bytes after " + stopWall
                        + "ms — skipping (no audio captured?)");
                    // An empty string flows into the next stage's blank check, which
                    // short-circuits the rest of the chain without an exception.
                    return CompletableFuture.completedFuture("");
                }
                // Too-brief press gate. Below MIN_PTT_BYTES the user likely
                // tapped Z; don't ask Whisper, since sub-second audio tends
                // to echo the bias prompt back as a transcript.
                if (wavBytes.length < MIN_PTT_BYTES)
                {
                    QuantumLogger.info("VOICE",
                        "Push-to-talk: only " + wavBytes.length + " bytes (~"
                        + (wavBytes.length * 1000 / 32_000) + "ms) after "
                        + stopWall + "ms — too brief, skipping "
                        + "(gate=" + MIN_PTT_BYTES + " bytes ≈ 500ms; "
                        + "prevents Whisper bias-prompt hallucination)");
                    return CompletableFuture.completedFuture("");
                }
                QuantumLogger.info("VOICE",
                    "Captured " + wavBytes.length + " WAV bytes in " + stopWall
                    + "ms — Whisper (with bias prompt)...");
                return STTProvider.get().transcribe(wavBytes, "audio/wav",
                    WHISPER_BIAS_PROMPT);
            })
            .thenCompose(transcript -> {
                long sttWall = System.currentTimeMillis() - started;
                if (transcript == null || transcript.isBlank())
                {
                    QuantumLogger.info("VOICE",
                        "Transcript empty after " + sttWall
                        + "ms — Whisper heard silence. Skipping.");
                    // A null IntentResult is the "nothing to do" signal. The next stage passes it
                    // on as a null byte[], so the final handler goes to IDLE.
                    return CompletableFuture.completedFuture((IntentResult) null);
                }
                // Stash for the side-effect dispatch below.
                currentTranscript = transcript;
                QuantumLogger.info("VOICE",
                    "Heard player in " + sttWall + "ms: \"" + transcript
                    + "\" — IntentRouter...");

                // Stitch memory + env context into the router prompt so
                // follow-ups resolve against prior turns and the environment.
                String memoryContext = (activeBefore == null)
                    ? ""
                    : MemoryPromptRenderer.renderMemoryContext(activeBefore);
                String envContext = InventoryIntentHandler.buildEnvironmentContext();
                // The transcript, environment context and memory context all go into one classify
                // call. Its future feeds the dispatch stage.
                return getIntentRouter().classify(transcript, envContext, memoryContext);
            })
            .thenCompose(result -> {
                if (result == null) return CompletableFuture.completedFuture((byte[]) null);
                long routerWall = System.currentTimeMillis() - started;
                QuantumLogger.info("VOICE",
                    "Intent in " + routerWall + "ms: type=" + result.type()
                    + " conf=" + String.format(Locale.ROOT, "%.2f", result.confidence())
                    + " src=" + result.source()
                    + " entities=" + result.entities()
                    + " reply=\"" + result.reply() + "\"");

                // Persist this exchange in the active store. IntentType is
                // mapped to the coarser MemoryStore.Intent tag for the record.
                MemoryStore.Intent memIntent = IntentDispatch.mapForMemory(result.type());
                // The player's line is recorded before Nova's reply, keeping memory in turn order.
                // This order depends on only one loop running at a time.
                if (currentTranscript != null && !currentTranscript.isBlank())
                {
                    ConversationMemory.recordPlayerIfActive(currentTranscript, memIntent);
                }
                if (result.reply() != null && !result.reply().isBlank())
                {
                    ConversationMemory.recordNovaIfActive(result.reply(), memIntent);
                }

                // Reset the ReplyOverride before dispatch so a stale value
                // from a prior turn can't bleed forward. After dispatch,
                // consume(...) decides whether to speak a handler override,
                // suppress TTS, or fall through to the router's reply.
                ReplyOverride.reset();
                IntentDispatch.handleSideEffect(result, currentTranscript);

                // A null here means a handler suppressed TTS. A blank here means the router gave
                // no reply. Both skip TTS.
                String spokenReply = ReplyOverride.consume(result.reply());
                if (spokenReply == null || spokenReply.isBlank())
                {
                    // Either there was no reply OR a handler explicitly
                    // suppressed TTS. Skip the TTS call.
                    return CompletableFuture.completedFuture((byte[]) null);
                }
                return TTSProvider.get().tts(spokenReply, "nova");
            })
            .whenComplete((wavBytes, ex) -> {
                long wall = System.currentTimeMillis() - started;
                // The finally releases the gate and clears the transcript on every path, including
                // the early returns and any exception thrown while logging.
                try
                {
                    if (ex != null)
                    {
                        QuantumLogger.error("VOICE",
                            "Voice loop FAILED after " + wall + "ms wall — "
                            + ex.getClass().getSimpleName() + ": " + ex.getMessage(), ex);
                        // Flip to ERROR; tickAutoClear() later returns to IDLE.
                        VoiceState.setPhase(VoiceState.Phase.ERROR,
                            ex.getClass().getSimpleName());
                        return;
                    }
                    if (wavBytes == null || wavBytes.length == 0)
                    {
                        QuantumLogger.info("VOICE",
                            "Voice loop ended in " + wall + "ms — no TTS output to play.");
                        VoiceState.setPhase(VoiceState.Phase.IDLE);
                        return;
                    }
                    QuantumLogger.info("VOICE",
                        "TTS produced " + wavBytes.length + " WAV bytes (loop "
                        + wall + "ms) — playing through MC's OpenAL...");
                    // SPEAKING covers the playback window; flip to IDLE
                    // only after the play future resolves.
                    VoiceState.setPhase(VoiceState.Phase.SPEAKING);
                    // The gate is released as soon as playback is started, not when it finishes. A
                    // new press can therefore begin while SPEAKING is still shown, so this
                    // callback sets IDLE only while SPEAKING is still current.
                    AudioPlaybackProvider.get().play(wavBytes)
                        .whenComplete((id, playEx) -> {
                            // Even if the play fails, clear back to IDLE so
                            // the state doesn't get stuck on SPEAKING.
                            if (VoiceState.phase() == VoiceState.Phase.SPEAKING)
                            {
                                VoiceState.setPhase(VoiceState.Phase.IDLE);
                            }
                        });
                }
                finally
                {
                    // Release the gate so the next press can dispatch.
                    ptInFlight.set(false);
                    // Drop the transcript stash so it can't bleed into the
                    // next voice invocation's dispatch.
                    currentTranscript = null;
                }
            });
    }

}
