/*
 * Tests intent classification, covering both the reflex-word rules in QuickRules and
 * IntentRouter's path through the language model. answerWith installs a global LLMClient through
 * LLMProvider.set. That client answers every complete call with fixed text and records each
 * request, so a test can shape the reply and also inspect the prompt. The provider is
 * process-wide, so each test installs its own client before classifying. Results are checked for
 * type, entities and source label, and one test checks that no request was made at all.
 */
package com.priviza.quantum.intent;

import com.priviza.quantum.llm.Embedding;
import com.priviza.quantum.llm.LLMClient;
import com.priviza.quantum.llm.LLMProvider;
import com.priviza.quantum.llm.LLMRequest;
import com.priviza.quantum.llm.LLMResponse;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IntentRulesTest {

    /** A language model that answers every request with the given text and keeps the requests. */
    private static List<LLMRequest> answerWith(String content) {
        // The list is shared with the anonymous client, so the returned list fills as requests
        // arrive.
        List<LLMRequest> seen = new ArrayList<>();
        LLMProvider.set(new LLMClient() {
            @Override public String providerName() { return "test"; }
            @Override public int embeddingDimension() { return 1; }
            @Override public CompletableFuture<LLMResponse> complete(LLMRequest request) {
                seen.add(request);
                // The future is already completed, so join() in the tests returns without waiting.
                return CompletableFuture.completedFuture(new LLMResponse(content, "test", 1, 1, 0));
            }
            @Override public CompletableFuture<Embedding> embed(String text) { return null; }
        });
        return seen;
    }

    /**
     * Installs a client that answers with content, then classifies said against an empty inventory
     * line and waits for the result.
     */
    private static IntentResult classify(String content, String said) {
        answerWith(content);
        return new IntentRouter().classify(said, "Quantum_Inventory: []").join();
    }

    @Test
    void quickRulesTakeSingleReflexWordsOnly() {
        // "Stop!" must still yield the action entity stop despite its capital letter and trailing
        // punctuation.
        assertEquals("stop", QuickRules.tryClassify("Stop!").entityString("action").orElseThrow());
        assertEquals(IntentType.CONFIRMATION_YES, QuickRules.tryClassify("yeah").type());
        assertEquals(IntentType.CONFIRMATION_NO, QuickRules.tryClassify("nope").type());
        assertEquals(IntentType.WARNING, QuickRules.tryClassify("help me").type());
        // A sentence that only starts with a reflex word falls outside the quick rules and gives
        // null.
        assertNull(QuickRules.tryClassify("stop mining and bring wood"));
        // Punctuation alone also gives null.
        assertNull(QuickRules.tryClassify("?!"));
    }

    @Test
    void goodReplyKeepsEntitiesAndAdditionalActions() {
        List<LLMRequest> seen = answerWith("{\"intent\":\"COMMAND_ACTION\",\"confidence\":0.9,\"reply\":\"On it\","
                + "\"entities\":{\"verb\":\"mine\",\"item\":\"stone\",\"count\":5,\"mob\":null},"
                + "\"additional_actions\":[{\"verb\":\"chop\",\"item\":\"trees\"},{\"verb\":null}]}");
        IntentResult r = new IntentRouter().classify("mine five stone and chop trees", "Quantum_Inventory: []").join();
        assertEquals(IntentType.COMMAND_ACTION, r.type());
        // count arrives as a JSON number and is read back through entityInt.
        assertEquals(5, r.entityInt("count").orElseThrow());
        // The reply lists two additional actions, and the one whose verb is null is dropped, which
        // leaves one.
        assertEquals(1, r.additionalActions().size());
        // The second message of the first request must end with the context, a newline and then
        // the player's words.
        String lastUser = seen.get(0).messages().get(1).content();
        assertTrue(lastUser.endsWith("]\nPlayer said: mine five stone and chop trees"), lastUser);
    }

    @Test
    void lowConfidenceBadEnumAndBrokenJsonBecomeUnclear() {
        // Confidence 0.5 must be rejected: the result turns UNCLEAR and carries a non-blank reply
        // of its own in place of the model's empty one.
        IntentResult low = classify("{\"intent\":\"COMMAND_ACTION\",\"confidence\":0.5,\"reply\":\"\"}", "mine it");
        assertEquals(IntentType.UNCLEAR, low.type());
        assertTrue(!low.reply().isBlank());
        // An intent written in lower case is not a valid enum name and is labelled llm-bad-enum.
        assertEquals("llm-bad-enum", classify("{\"intent\":\"command_action\",\"confidence\":0.9}", "mine it").source());
        // Truncated JSON gives the source parse-error.
        assertEquals("parse-error", classify("{\"intent\":\"COMMAND_ACTION\",", "mine it").source());
        // Confidence 1.5 lies outside 0 to 1 and is also reported as parse-error, not as low
        // confidence.
        assertEquals("parse-error", classify("{\"intent\":\"CONVERSATION\",\"confidence\":1.5}", "hi there").source());
    }

    @Test
    void quickRuleAndBlankInputSkipTheModel() {
        List<LLMRequest> seen = answerWith("{}");
        // The quick rules answer "stop" as COMMAND_MOVEMENT, and a null context is accepted on
        // that path.
        assertEquals(IntentType.COMMAND_MOVEMENT, new IntentRouter().classify("stop", null).join().type());
        // Input made only of whitespace gives the source empty.
        assertEquals("empty", new IntentRouter().classify("  ", null).join().source());
        // Neither call reached the model.
        assertTrue(seen.isEmpty());
    }
}
