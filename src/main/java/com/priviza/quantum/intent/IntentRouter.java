package com.priviza.quantum.intent;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.llm.LLMProvider;
import com.priviza.quantum.llm.LLMRequest;
import com.priviza.quantum.llm.LLMResponse;
import com.priviza.quantum.llm.Message;
import com.priviza.quantum.llm.ResponseFormat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Intent classifier. Turns a transcribed utterance into a structured {@link IntentResult}
 * via an LLM call (or a tiny rule-based short-circuit for reflex words).
 *
 * <p>The system prompt is loaded once from {@code assets/quantum/intent_system_prompt.txt} so it
 * can be tuned without recompiling; it never embeds dynamic content (game state, memories).
 * Dynamic context is sent as separate user messages per request.</p>
 *
 * <p>Response format is JSON object mode with a strict schema:
 * <pre>{@code
 * {
 *   "intent": "COMMAND_MOVEMENT",
 *   "confidence": 0.95,
 *   "reply": "On it!",
 *   "entities": {
 *     "action": "stop",
 *     "verb":   null,
 *     "item":   null,
 *     "count":  null,
 *     "mob":    null,
 *     "target": null,
 *     "mode":   null
 *   },
 *   "additional_actions": []
 * }
 * }</pre>
 * {@code additional_actions} is a JSON array of additional slot-bag objects (same shape
 * as {@code entities}) emitted when the player issues a compound command like "mine, drop stone,
 * and get iron". The primary {@code entities} describes action[0]; each entry of
 * {@code additional_actions} describes action[1..N]. Empty array for single-action commands.</p>
 *
 * <p><b>Contract:</b>
 * <ol>
 *   <li>Only branch on {@link IntentResult#type()}, never on the free-text {@code reply}.</li>
 *   <li>Never auto-execute a low-confidence result: when {@code confidence < 0.7} the result is
 *       forced to {@link IntentType#UNCLEAR}.</li>
 *   <li>JSON parse errors are caught and translated into an {@link IntentType#UNCLEAR} result.</li>
 * </ol></p>
 */
public final class IntentRouter {

    /**
     * The enum list must stay identical to the IntentType constant names. Otherwise
     * IntentType.valueOf rejects a schema-valid reply and it collapses to UNCLEAR.
     */
    private static final String INTENT_SCHEMA = """
            {
              "type": "object",
              "additionalProperties": false,
              "required": ["intent", "confidence", "reply", "entities", "additional_actions"],
              "properties": {
                "intent": {
                  "type": "string",
                  "enum": [
                    "COMMAND_MOVEMENT", "COMMAND_ACTION", "COMMAND_MODE",
                    "QUESTION_WORLD", "QUESTION_NOVA", "QUESTION_GAME",
                    "WARNING", "CONFIRMATION_YES", "CONFIRMATION_NO",
                    "FEEDBACK", "CONVERSATION", "OBSERVATION", "UNCLEAR",
                    "BUG_REPORT"
                  ]
                },
                "confidence": { "type": "number", "minimum": 0.0, "maximum": 1.0 },
                "reply": { "type": "string" },
                "entities": {
                  "type": "object",
                  "additionalProperties": false,
                  "required": ["action", "verb", "item", "count", "mob", "target", "mode"],
                  "properties": {
                    "action": { "type": ["string", "null"] },
                    "verb":   { "type": ["string", "null"] },
                    "item":   { "type": ["string", "null"] },
                    "count":  { "type": ["integer", "null"] },
                    "mob":    { "type": ["string", "null"] },
                    "target": { "type": ["string", "null"] },
                    "mode":   { "type": ["string", "null"] }
                  }
                },
                "additional_actions": {
                  "type": "array",
                  "items": {
                    "type": "object",
                    "additionalProperties": false,
                    "required": ["action", "verb", "item", "count", "mob", "target", "mode"],
                    "properties": {
                      "action": { "type": ["string", "null"] },
                      "verb":   { "type": ["string", "null"] },
                      "item":   { "type": ["string", "null"] },
                      "count":  { "type": ["integer", "null"] },
                      "mob":    { "type": ["string", "null"] },
                      "target": { "type": ["string", "null"] },
                      "mode":   { "type": ["string", "null"] }
                    }
                  }
                }
              }
            }
            """;

    /** Bundled prompt asset; loaded at construction and cached in {@link #systemPrompt}. */
    private static final String SYSTEM_PROMPT_RESOURCE = "/assets/quantum/intent_system_prompt.txt";

    /** Model for the fast intent-classification path. */
    private static final String DEFAULT_MODEL = "gpt-4o-mini";

    /** Below this confidence, force-demote to {@link IntentType#UNCLEAR}. */
    private static final double UNCLEAR_THRESHOLD = 0.7;

    /** Loaded at construction; never changes afterwards. */
    private final String systemPrompt;

    /**
     * One Gson instance is shared; parsing below uses JsonParser directly.
     */
    private final Gson gson = new Gson();

    /** Loads the assets prompt. Fails fast if the prompt file is missing — the feature can't function without it. */
    public IntentRouter() {
        // The asset is read once, in the constructor, so a missing file fails at construction
        // rather than on the first classify call.
        this.systemPrompt = loadSystemPrompt();
    }

    /**
     * Classifies the supplied transcript via {@link LLMProvider#complete(LLMRequest)}.
     * Parse errors resolve to an {@link IntentResult#unclear} result.
     *
     * @param transcript raw STT output; null/blank resolves to an UNCLEAR result
     * @param environmentContext short game-state summary (hunger, inventory, nearby entities); may be null/empty
     * @return a future resolving to an {@link IntentResult}; never {@code null}
     */
    public CompletableFuture<IntentResult> classify(String transcript, String environmentContext) {
        // Null memory means the request carries only the system prompt and the player message.
        return classify(transcript, environmentContext, null);
    }

    /**
     * Classifies the supplied transcript, optionally injecting recent conversation-memory
     * turns as an additional user message so the LLM can resolve pronoun follow-ups like
     * *"no, the other one"*, *"there"*, *"it"*. Memory block is passed through verbatim.
     *
     * @param transcript raw player utterance; null/blank resolves to an UNCLEAR result
     * @param environmentContext short game-state summary; may be null/empty
     * @param memoryContext formatted recent-history block, or null/blank if no memory is
     *                       available; sent as a user message after the base system prompt
     * @return a future resolving to an IntentResult; never {@code null}
     */
    public CompletableFuture<IntentResult> classify(String transcript, String environmentContext,
                                                    String memoryContext) {
        // Blank input returns at once, with no LLM call and no rule matching.
        if (transcript == null || transcript.isBlank()) {
            return CompletableFuture.completedFuture(
                    IntentResult.unclear("I didn't hear anything. Try again?", "empty"));
        }

        // Hard voice-bug filter FIRST — catches known garbled transcripts that no QuickRule
        // or prompt can be expected to fix downstream.
        if (isKnownVoiceBugPhrase(transcript)) {
            // This check runs before QuickRules and the LLM, so the matched phrase never reaches
            // either.
            QuantumLogger.info("INTENT",
                    "Voice-bug filter HIT: \"" + transcript + "\" — dropping silently (known false trigger)");
            // The empty reply is intentional: the result is UNCLEAR but nothing should be spoken.
            return CompletableFuture.completedFuture(
                    IntentResult.unclear("", "voice-bug-filter"));
        }

        // Rule-based short-circuit for reflexive words — saves an LLM round-trip
        // for the most common stop/confirm phrases. Confidence is hard-coded high.
        IntentResult quick = QuickRules.tryClassify(transcript);
        // A rule hit completes synchronously, and no LLM request is built.
        if (quick != null) {
            QuantumLogger.info("INTENT", "QuickRule matched '" + transcript
                    + "' → " + quick.type() + " (conf=" + quick.confidence() + ")");
            return CompletableFuture.completedFuture(quick);
        }

        String userMessage;
        // Game state is prefixed inline in the same user message as the transcript, for example
        // "[Game state: low hunger]\nPlayer said: stop".
        if (environmentContext != null && !environmentContext.isBlank()) {
            userMessage = "[Game state: " + environmentContext + "]\nPlayer said: " + transcript;
        } else {
            userMessage = "Player said: " + transcript;
        }

        // Build the message list. Base prompt is ALWAYS first; memory context (if
        // any) is a separate user message before the player's utterance.
        List<Message> messages;
        // The order is system prompt, then memory, then player message. The memory block sits
        // before the utterance it helps disambiguate.
        if (memoryContext != null && !memoryContext.isBlank()) {
            messages = List.of(
                    Message.system(systemPrompt),
                    Message.user(memoryContext),
                    Message.user(userMessage)
            );
        } else {
            messages = List.of(
                    Message.system(systemPrompt),
                    Message.user(userMessage)
            );
        }

        // The 250-token cap bounds output. A truncated JSON body fails parsing and becomes the
        // parse-error UNCLEAR result.
        LLMRequest req = new LLMRequest(
                messages,
                DEFAULT_MODEL,
                Optional.of(250),           // enough for reply + compound action list
                Optional.of(0.4),           // low temp — classification, not creativity
                ResponseFormat.JSON,
                Optional.of(INTENT_SCHEMA)
        );

        // The wall-clock start time is captured before the async call, so the logged elapsed time
        // includes network latency.
        long started = System.currentTimeMillis();
        // Parsing runs on whatever thread completes the provider future. A failed future
        // propagates its exception and is not mapped to UNCLEAR.
        return LLMProvider.get().complete(req).thenApply(resp -> parseResponse(resp, started));
    }

    // ────────── Parsing helpers ──────────

    /**
     * Converts a raw {@link LLMResponse} body into an {@link IntentResult}. Any JSON error,
     * missing field, or unknown enum collapses to {@link IntentType#UNCLEAR}.
     */
    private IntentResult parseResponse(LLMResponse resp, long startedAtMs) {
        long elapsedMs = System.currentTimeMillis() - startedAtMs;
        // Empty content is handled before parsing, so it is reported as "llm-empty" instead of
        // "parse-error".
        String content = resp.content();
        if (content == null || content.isBlank()) {
            QuantumLogger.warn("INTENT", "LLM returned empty content after " + elapsedMs
                    + "ms — UNCLEAR fallback");
            return IntentResult.unclear("Sorry, didn't catch that — say again?", "llm-empty");
        }
        try {
            // A non-object body, such as an array or a bare string, throws here and is caught by
            // the generic handler below.
            JsonObject obj = JsonParser.parseString(content).getAsJsonObject();

            // A missing "intent" field makes obj.get return null, and the resulting
            // NullPointerException lands in the generic catch as a parse error.
            String intentStr = obj.get("intent").getAsString();
            IntentType type;
            try {
                // valueOf is case-sensitive, so "command_action" is treated as an unknown intent.
                type = IntentType.valueOf(intentStr);
            } catch (IllegalArgumentException badEnum) {
                QuantumLogger.warn("INTENT", "LLM returned unknown intent '"
                        + intentStr + "' — UNCLEAR fallback");
                return IntentResult.unclear("Sorry, didn't catch that — say again?", "llm-bad-enum");
            }

            // A missing confidence counts as 0.0, which is below the threshold and so demotes any
            // non-UNCLEAR type.
            double confidence = obj.has("confidence") ? obj.get("confidence").getAsDouble() : 0.0;
            String reply = obj.has("reply") ? obj.get("reply").getAsString() : "";

            // Low-confidence guard — don't auto-execute uncertain intents; force-demote to UNCLEAR.
            if (confidence < UNCLEAR_THRESHOLD && type != IntentType.UNCLEAR) {
                QuantumLogger.info("INTENT", "LLM confidence " + confidence
                        + " < " + UNCLEAR_THRESHOLD + " — demoting " + type + " to UNCLEAR");
                type = IntentType.UNCLEAR;
                if (reply.isBlank()) reply = "Hmm, didn't quite catch that — could you repeat?";
            }

            // Entities and additional actions are kept even after a demotion to UNCLEAR.
            Map<String, Object> entities = extractEntities(obj, "entities");

            // Compound-command support: the LLM may emit an "additional_actions" array
            // carrying extra slot-bag objects when the user issued a sequential multi-action
            // command like "mine, drop stone, and get iron". Each entry mirrors the shape of
            // `entities`.
            List<Map<String, Object>> additionalActions = new ArrayList<>();
            if (obj.has("additional_actions") && obj.get("additional_actions").isJsonArray()) {
                for (JsonElement el : obj.getAsJsonArray("additional_actions")) {
                    // Non-object array elements are skipped silently, and empty slot bags (all
                    // null) are dropped, so the list holds only actions with at least one slot.
                    if (!el.isJsonObject()) continue;
                    Map<String, Object> act = extractEntities(el.getAsJsonObject(), /*subObject=*/ null);
                    if (!act.isEmpty()) additionalActions.add(act);
                }
            }

            QuantumLogger.info("INTENT", "Classified in " + elapsedMs + "ms: "
                    + type + " conf=" + String.format(Locale.ROOT, "%.2f", confidence)
                    + " entities=" + entities
                    + (additionalActions.isEmpty() ? "" : " +" + additionalActions.size() + " more actions")
                    + " reply=\"" + reply + "\""
                    + " (" + resp.promptTokens() + " in / " + resp.completionTokens() + " out tokens)");

            // An out-of-range confidence such as 1.2 makes the constructor throw
            // IllegalArgumentException. The catch below turns that into a parse-error result.
            return new IntentResult(type, confidence, reply, entities, additionalActions, "llm");
        } catch (Exception parseFailure) {
            // Any JSON-level issue — record the failure and fall back to UNCLEAR.
            QuantumLogger.error("INTENT", "JSON parse failed after " + elapsedMs + "ms ("
                    + parseFailure.getClass().getSimpleName() + "): "
                    + parseFailure.getMessage() + " — content was: " + content, parseFailure);
            // The catch covers malformed JSON, type mismatches and constructor validation failures
            // alike.
            return IntentResult.unclear("Sorry, something glitched — try once more?", "parse-error");
        }
    }

    /**
     * Extracts the entity bag from either the given object itself or a nested sub-object
     * like {@code "entities"}. Only non-null primitives are copied; missing/JSON-null and
     * nested fields are dropped. Booleans and numbers coerce to their natural Java types;
     * strings are sanitized to strip trailing punctuation and stray delimiters.
     *
     * @param container the object containing the entity slots
     * @param subObject the name of the nested field; {@code null} means {@code container} IS
     *                  the entity bag already
     */
    private static Map<String, Object> extractEntities(JsonObject container, String subObject) {
        Map<String, Object> out = new HashMap<>();
        JsonObject src;
        if (subObject == null) {
            src = container;
        } else {
            // A missing or non-object sub-field yields an empty map, not an error.
            if (!container.has(subObject) || !container.get(subObject).isJsonObject()) return out;
            src = container.getAsJsonObject(subObject);
        }
        for (Map.Entry<String, JsonElement> entry : src.entrySet()) {
            // JSON nulls are skipped so the immutable copy in IntentResult never sees a null
            // value.
            if (entry.getValue().isJsonNull()) continue;
            JsonElement v = entry.getValue();
            if (!v.isJsonPrimitive()) continue;  // skip nested objects here — entity bag is flat by schema
            JsonPrimitive p = v.getAsJsonPrimitive();
            // getAsInt truncates fractional numbers, so 2.7 becomes 2. A number too large for an
            // int can throw, and that failure falls into parseResponse's catch.
            if (p.isNumber()) out.put(entry.getKey(), p.getAsInt());
            else if (p.isBoolean()) out.put(entry.getKey(), p.getAsBoolean());
            else out.put(entry.getKey(), sanitizeEntityString(p.getAsString()));
        }
        return out;
    }

    /**
     * Trims the string and strips trailing delimiter noise ({@code } ] ) , " ' ; :} and
     * whitespace), e.g. {@code "oak plank}"} becomes {@code "oak plank"}.
     */
    static String sanitizeEntityString(String raw) {
        if (raw == null) return null;
        // Only trailing characters are stripped; leading noise such as "{oak" is kept.
        String s = raw.trim();
        int end = s.length();
        // The loop can consume the whole string, so "})" returns "".
        while (end > 0) {
            char c = s.charAt(end - 1);
            if (c == '}' || c == ']' || c == ')' || c == ',' || c == '"' || c == '\''
                    || c == ';' || c == ':' || Character.isWhitespace(c)) {
                end--;
            } else {
                break;
            }
        }
        return s.substring(0, end);
    }

    /**
     * Voice-bug phrase detector — matches a known false-trigger transcript such as
     * "Mine 10 cobblestone. Mine 5 stone. Get me 10 iron." Only when all three signatures
     * appear in a single utterance is the transcript treated as a false trigger.
     */
    private static boolean isKnownVoiceBugPhrase(String transcript) {
        if (transcript == null) return false;
        String t = transcript.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9 ]+", " ")
                .replaceAll("\\s+", " ")
                .trim();

        // Individual signatures — all three together form the known false trigger.
        boolean hasMineCobble = t.matches(".*mine (10|ten) cobble(stone)?( .*|$)");
        // Plain contains() has no boundary check, so "mine 5 stones" also counts.
        boolean hasMineStone  = t.contains("mine 5 stone") || t.contains("mine five stone");
        boolean hasGetIron    = t.matches(".*get (me )?(10|ten) iron( .*|$)");

        // All three signatures must be present; any two alone still go on to normal
        // classification.
        return hasMineCobble && hasMineStone && hasGetIron;
    }

    /** Loads the system-prompt asset. Fail-fast on missing resource — no silent fallback. */
    private String loadSystemPrompt() {
        // A leading "/" resolves the path from the classpath root, not relative to this package.
        try (InputStream in = IntentRouter.class.getResourceAsStream(SYSTEM_PROMPT_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource: " + SYSTEM_PROMPT_RESOURCE
                        + ". IntentRouter requires this file.");
            }
            // The whole file is read into memory and decoded as UTF-8.
            byte[] bytes = in.readAllBytes();
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            throw new IllegalStateException("Failed to read " + SYSTEM_PROMPT_RESOURCE, ioe);
        }
    }
}
