/*
 * Round-trips a MemoryStore through its file on disk. A proxy Platform registered with
 * PlatformProvider answers gameDir with a JUnit temporary directory, and other Platform methods
 * return null. The test records two turns, a finished goal and a summary, then saves many times
 * from two threads. It then builds a second store with the same world, player and name, loads it,
 * and compares what comes back.
 */
package com.priviza.quantum.memory;

import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MemoryStoreTest {

    @TempDir Path gameDir;

    @Test
    void savedTurnsGoalsAndSummaryLoadBack() throws Exception {
        PlatformProvider.set((Platform) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Platform.class}, (p, m, a) -> m.getName().equals("gameDir") ? gameDir : null));
        UUID player = UUID.randomUUID();
        MemoryStore store = new MemoryStore("flat world", player, "Steve");
        store.recordPlayer("mine some stone", MemoryStore.Intent.COMMAND);
        store.recordNova("Mining 5 stone.", MemoryStore.Intent.COMMAND);
        store.goalLog().onTaskStart("MineBlockTask");
        store.goalLog().onTaskFinish(MemoryStore.Outcome.SUCCESS);
        // The load below still expects two turns after this call.
        store.replaceHeadWithSummary(0, "The player likes stone.");
        store.persist();
        // Saves from two threads at once each leave the whole file.
        Thread other = new Thread(() -> { for (int i = 0; i < 300; i++) store.persistQuiet(); });
        other.start();
        for (int i = 0; i < 300; i++) store.persist();
        other.join();
        // The file path is shown if the check fails.
        assertTrue(Files.exists(store.file()), store.file().toString());

        // A new store with the same three arguments must read what the first one saved.
        MemoryStore loaded = new MemoryStore("flat world", player, "Steve");
        loaded.load();
        assertEquals(2, loaded.turnCount());
        // recentTurns(1) must give the latest turn, which is Nova's reply.
        assertEquals("Mining 5 stone.", loaded.recentTurns(1).get(0).text());
        // The goal started and finished above comes back first in the snapshot, still marked
        // SUCCESS.
        assertEquals(MemoryStore.Outcome.SUCCESS, loaded.goalLog().snapshot().get(0).outcome());
        assertEquals("The player likes stone.", loaded.currentSummary());
    }
}
