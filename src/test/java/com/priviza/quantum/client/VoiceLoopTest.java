/*
 * Checks the whole push-to-talk loop in one boot, keeping two records besides the log. A tick
 * listener stores each VoiceState phase change, and a delegating LLM client stores each chat
 * request before passing it to the real client. Tests measure an utterance by the new clips in
 * run/speaker and by the chats added, both counted against the sizes read just before it. Each say
 * clears the phase record first, so the list holds only that utterance's phases. Order matters:
 * the failed press comes before the first real one, and clip counts carry over from test to test.
 */
package com.priviza.quantum.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.llm.Embedding;
import com.priviza.quantum.llm.LLMClient;
import com.priviza.quantum.llm.LLMProvider;
import com.priviza.quantum.llm.LLMRequest;
import com.priviza.quantum.llm.LLMResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The voice loop as a player drives it: `say` holds Z around flite's speech into the stand-in microphone,
 * the OpenAI stand-in transcribes, classifies and speaks, and the Java Sound Clip writes what the
 * companion says into run/speaker/. One boot, tests in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoiceLoopTest extends GameTestSupport {

    /** The voice phase at each tick, when it changed. */
    static final List<VoiceState.Phase> phases = new CopyOnWriteArrayList<>();
    /** Every chat request the mod makes after boot. */
    static final List<LLMRequest> chats = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void boot() throws Exception {
        // boot-smoke is set before start, and test 1 expects the boot self-test lines in the log.
        System.setProperty("quantum.audio.use-javasound", "true");
        System.setProperty("quantum.audio.boot-smoke", "true");
        start(true);
        // The real client is read after start and wrapped; only complete is recorded, so chats
        // counts chat calls and not embeddings.
        LLMClient real = LLMProvider.get();
        LLMProvider.set(new LLMClient() {
            public String providerName() { return real.providerName(); }
            public int embeddingDimension() { return real.embeddingDimension(); }
            public CompletableFuture<LLMResponse> complete(LLMRequest r) { chats.add(r); return real.complete(r); }
            public CompletableFuture<Embedding> embed(String text) { return real.embed(text); }
        });
        // The listener is registered after start, so boot phases are not recorded; a phase is
        // added only when it differs from the last one, e.g. ticks reading LISTENING, LISTENING,
        // THINKING, IDLE record [LISTENING, THINKING, IDLE].
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            VoiceState.Phase p = VoiceState.phase();
            if (phases.isEmpty() || phases.get(phases.size() - 1) != p) phases.add(p);
        });
    }

    /** What the speaker has played, oldest first. */
    static File[] clips() {
        File[] f = run.resolve("speaker").toFile().listFiles();
        // listFiles returns no set order, so the names are sorted to make the index order stable.
        Arrays.sort(f);
        return f;
    }

    /** Runs the game until the speaker holds n clips and the ticks have seen the voice loop back at IDLE. */
    static void untilSpokenAndIdle(int n) throws Exception {
        // Both parts must hold, since the clip count alone says nothing about which phase the loop
        // is in.
        until(() -> clips().length == n && !phases.isEmpty() && phases.get(phases.size() - 1) == VoiceState.Phase.IDLE);
    }

    static void say(String words) throws Exception {
        // The phase record is cleared first, so test 3 can compare the phases of this utterance
        // exactly.
        phases.clear();
        assertEquals("", host.input("say " + words));
    }

    @Test @Order(1)
    void job4BootSelfTestsReportOk() throws Exception {
        // Once the STT stage line appears, the log must also hold the chat and embed smoke lines,
        // dim=1536 and the "hello" transcript, and one clip must come from the boot speech.
        until(() -> logHas("Roundtrip STT stage OK"));
        String log = log();
        assertTrue(log.contains("Chat smoke test OK"), log);
        assertTrue(log.contains("Embed smoke test OK") && log.contains("dim=1536"), log);
        assertTrue(log.contains("STT returned \"hello\""), log);
        until(() -> clips().length == 1);
    }

    @Test @Order(2)
    void pressWithoutMicrophoneShowsMicFailedOnTheHud() throws Exception {
        host.input("key Y");
        host.tick(2);
        // Z is held for one tick, and this press must fail to start capture, showing the error on
        // the HUD and in the log.
        host.input("hold Z");
        host.tick(1);
        assertTrue(host.input("hud").contains("[X ERROR: mic failed]"));
        host.input("release Z");
        host.tick(1);
        assertTrue(log().contains("Push-to-talk PRESSED — capture FAILED to start"));
    }

    @Test @Order(3)
    void job6to8FollowMeRunsTheWholeLoop() throws Exception {
        // The first press after the failed one.
        int before = clips().length;
        say("follow me");
        untilSpokenAndIdle(before + 1);
        String log = log();
        // \d{5} requires a capture of 10000 to 99999 WAV bytes.
        assertTrue(log.matches("(?s).*Captured \\d{5} WAV bytes.*"), log);
        assertTrue(log.contains(": \"follow me\" — IntentRouter"), log);
        assertTrue(log.contains("type=COMMAND_MOVEMENT conf=0.90 src=llm entities={action=follow} reply=\"Okay, follow me.\""), log);
        assertTrue(log.contains("Task start — speaking via TTS: \"Coming!\""), log);
        // The phases must be exactly LISTENING, THINKING, IDLE, and the new clip must play at
        // 24000 Hz.
        assertEquals(List.of(VoiceState.Phase.LISTENING, VoiceState.Phase.THINKING, VoiceState.Phase.IDLE), phases);
        assertEquals(24000f, AudioSystem.getAudioFileFormat(clips()[before]).getFormat().getSampleRate());
    }

    @Test @Order(4)
    void job13StopTakesTheQuickRulePathToStay() throws Exception {
        int before = clips().length, calls = chats.size();
        say("stop");
        until(() -> clips().length == before + 1);
        assertTrue(log().contains("Task start — speaking via TTS: \"Staying put.\""));
        assertTrue(log().contains("QuickRule matched 'stop'"));
        assertTrue(log().contains("action='stop' → StayPutTask"));
        // An unchanged chat count shows that the quick rule handled "stop" with no LLM request.
        assertEquals(calls, chats.size());
    }

    @Test @Order(5)
    void job28And30QuestionIsSpokenWithMemoryOfTheFirstTurn() throws Exception {
        int before = clips().length, calls = chats.size();
        say("what do you have");
        untilSpokenAndIdle(before + 1);
        assertTrue(log().contains(": \"what do you have\" — IntentRouter"));
        assertTrue(log().contains("type=QUESTION_WORLD conf=0.90 src=llm entities={} reply=\"I have 5 bread.\""));
        assertTrue(phases.containsAll(List.of(VoiceState.Phase.SPEAKING, VoiceState.Phase.IDLE)), phases.toString());
        // Exactly one chat request is added, and its second message must carry the memory context
        // with the earlier "follow me".
        assertEquals(calls + 1, chats.size());
        String memory = chats.get(calls).messages().get(1).content();
        assertTrue(memory.startsWith("[Memory context]") && memory.contains("follow me"), memory);
        // The memory file on disk must hold both turns.
        String file = Files.readString(run.resolve(
            "config/quantum/memory/singleplayer_3f2a5c1e-7b4d-4e8a-9c61-0d5e8b7a2f10.json"));
        assertTrue(file.contains("follow me") && file.contains("what do you have"), file);
    }

    @Test @Order(6)
    void job29YesOnlyLogs() throws Exception {
        int before = clips().length, calls = chats.size();
        say("yes");
        // The clip target is the earlier count, so the loop must return to IDLE without speaking
        // and without a chat request.
        untilSpokenAndIdle(before);
        assertTrue(log().contains("Confirmation: CONFIRMATION_YES"));
        assertEquals(calls, chats.size());
    }

    @Test @Order(7)
    void job31TaskStartAndOutcomeAreSpoken() throws Exception {
        int before = clips().length;
        say("pick up the items");
        // Two new clips are expected: the task start line, then the failure line, since nothing
        // lies around to pick up.
        until(() -> clips().length == before + 2);
        assertTrue(log().contains("Task start — speaking via TTS: \"Getting it.\""));
        assertTrue(log().contains("Task failure — speaking via TTS: \"I don't see any"));
    }

    @Test @Order(8)
    void pressShorterThanHalfASecondIsSkipped() throws Exception {
        // Z is held for one tick plus 300 ms of real time, under half a second, so the capture is
        // skipped.
        host.input("hold Z");
        host.tick(1);
        Thread.sleep(300);
        host.input("release Z");
        until(() -> logHas("too brief, skipping"));
    }

    @Test @Order(9)
    void job11DismissThenSpawnBySpeech() throws Exception {
        int before = clips().length;
        // Dismiss and spawn each add one clip, and no voice loop may fail along the way.
        say("dismiss quantum");
        untilSpokenAndIdle(before + 1);
        assertFalse(EntitySpawner.isCompanionAlive());
        say("spawn quantum");
        untilSpokenAndIdle(before + 2);
        assertTrue(EntitySpawner.isCompanionAlive());
        assertFalse(log().contains("Voice loop FAILED"));
    }
}
