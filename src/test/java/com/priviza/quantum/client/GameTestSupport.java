package com.priviza.quantum.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.intent.IntentRouter;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricCompanionEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;
import standin.OpenAIStandIn;

/** What the game tests share: one started game per class (one JVM per test class), its log and companion. */
public abstract class GameTestSupport {

    @TempDir protected static Path run;
    protected static GameHost host;
    static OpenAIStandIn openai;

    /** Starts the game in run; if withOpenAI, first the OpenAI stand-in as the service and a key in secrets.json. */
    protected static void start(boolean withOpenAI) throws Exception {
        if (withOpenAI) {
            openai = OpenAIStandIn.start(0);
            System.setProperty("quantum.openai.base-url", openai.baseUrl());
            Files.createDirectories(run.resolve("config/quantum"));
            Files.writeString(run.resolve("config/quantum/secrets.json"), "{\"openai_api_key\": \"sk-test\"}");
        }
        host = GameHost.start(run);
    }

    @AfterAll
    static void stop() {
        if (openai != null) openai.stop();
    }

    /**
     * Throws while the log file doesn't exist yet; use logHas to poll from the start.
     */
    protected static String log() {
        try {
            return Files.readString(run.resolve("config/quantum/quantum_debug.log"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing or unreadable log counts as "not yet", so polling can begin before the mod writes
     * its log.
     */
    static boolean logHas(String s) {
        try {
            return log().contains(s);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when no companion is active, which the despawn tests assert on.
     */
    protected static FabricCompanionEntity companion() {
        return (FabricCompanionEntity) PlatformProvider.get().getWorld().getActiveCompanion().orElse(null);
    }

    /** Presses and releases a key, then lets the game run a few ticks. */
    protected static void press(String key) {
        host.input("key " + key);
        host.tick(3);
    }

    /** Runs the summon command line; returns the new entity. */
    protected static class_1297 summon(String line) {
        String out = host.input(line);
        // The entity id is whatever follows the last '#' in the command's output.
        return host.server.method_30002().method_8469(Integer.parseInt(out.substring(out.lastIndexOf('#') + 1)));
    }

    static String block(int x, int y, int z) {
        // Yields the id without its namespace, e.g. "stone", which is the form callers compare
        // against.
        return class_7923.field_41175.method_10221(host.server.method_30002().method_8320(new class_2338(x, y, z)).method_26204()).method_12832();
    }

    /** Runs the game in real time until done holds (at most 20 s). */
    static void until(BooleanSupplier done) throws Exception {
        // 400 ticks × 50 ms sleep gives about 20 s, at the game's 20 ticks a second.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(50);
        }
        // Checked once more so a condition that became true on the last tick still passes.
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** Runs the game until the condition holds (the voice loop answers on its own threads meanwhile). */
    static void until(BooleanSupplier done, int maxTicks) throws InterruptedException {
        // The bound is in ticks; the 1 ms sleep only gives the voice loop's threads a chance to
        // run.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(1);
        }
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }

    /** Says the words into the microphone and runs the game in real time until the companion speaks the line. */
    static void say(String words, String line) throws InterruptedException {
        host.input("say " + words);
        // 400 × 25 ms is about 10 s.
        for (int i = 0; i < 400 && !log().contains("speaking via TTS: \"" + line + "\""); i++) {
            host.tick(1);
            Thread.sleep(25);
        }
        assertTrue(log().contains("speaking via TTS: \"" + line + "\""), "not spoken: " + line);
    }

    /** What the voice loop does with a transcript: classify, then the side effect. */
    static void command(String words) {
        // join blocks until classification is done. The side effect runs on the test thread, with
        // no capture or TTS.
        IntentDispatch.handleSideEffect(new IntentRouter().classify(words, InventoryIntentHandler.buildEnvironmentContext()).join(), words);
    }
}
