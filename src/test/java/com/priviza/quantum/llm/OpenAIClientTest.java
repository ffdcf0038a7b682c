/*
 * Runs OpenAIClient against a local HTTP service that is reached through the system property
 * quantum.openai.base-url. The service and the client are shared statics created once in
 * @BeforeAll. The property is set before the client is constructed and is cleared after all tests.
 * The tests cover intent classification through IntentRouter, embedding length, a speech round
 * trip and the error raised when a key is refused.
 */
package com.priviza.quantum.llm;

import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.intent.IntentRouter;
import com.priviza.quantum.intent.IntentType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.OpenAIStandIn;

import java.io.IOException;
import java.util.concurrent.CompletionException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** OpenAIClient against the local OpenAI stand-in (stubs/standin/OpenAIStandIn). */
class OpenAIClientTest {

    private static OpenAIStandIn service;
    private static OpenAIClient client;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 asks for any free port, and the URL actually in use comes from baseUrl().
        service = OpenAIStandIn.start(0);
        System.setProperty("quantum.openai.base-url", service.baseUrl());
        client = new OpenAIClient("test-key");
    }

    @AfterAll
    static void stop() {
        service.stop();
        System.clearProperty("quantum.openai.base-url");
    }

    @Test
    void chatFillsTheIntentSchema() {
        // Makes this client the process-wide provider, so the router sends its request to the
        // local service.
        LLMProvider.set(client);
        IntentResult r = new IntentRouter().classify("mine five stone", "Quantum_Inventory: []").join();
        assertEquals(IntentType.COMMAND_ACTION, r.type());
        assertEquals("mine", r.entityString("verb").orElseThrow());
        assertEquals("stone", r.entityString("item").orElseThrow());
        assertEquals(5, r.entityInt("count").orElseThrow());
    }

    @Test
    void embedGivesTheFullVector() {
        // The whole vector must arrive, with 1536 entries.
        assertEquals(1536, client.embed("hello").join().vector().length);
    }

    @Test
    void speechTranscribesBack() {
        // As the boot round trip does: the raw 24 kHz PCM of speech goes straight to transcription.
        byte[] pcm = client.tts("follow me", "nova").join();
        // 24000 bytes of 16-bit samples are 12000 samples, which is half a second at 24 kHz.
        assertTrue(pcm.length > 24000, "at least half a second of 24 kHz 16-bit audio");
        // The raw PCM bytes are sent with the type audio/wav and must transcribe back to the same
        // words.
        assertEquals("follow me", client.transcribe(pcm, "audio/wav").join());
    }

    @Test
    void refusedKeyFailsTheFutureWith401() {
        // The empty key is refused, and join wraps the failure in a CompletionException whose
        // cause is the LLMException carrying the HTTP status.
        CompletionException e = assertThrows(CompletionException.class, () -> new OpenAIClient("").embed("hello").join());
        assertEquals(401, ((LLMException) e.getCause()).httpStatus());
    }
}
