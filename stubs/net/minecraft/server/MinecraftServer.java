// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.*;

public class MinecraftServer implements java.util.concurrent.Executor {
    private final class_3218 overworld;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** The server thread: the thread that created the server, then the one that last ticked it. */
    private volatile Thread thread = Thread.currentThread();
    private final unnamed.PlayerManager playerManager = new unnamed.PlayerManager() {
        @Override public List<class_3222> method_14571() { return players; }
        @Override public class_3222 method_14602(UUID uuid) {
            for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
            return null;
        }
    };

    /** Stand-in: the integrated server with one flat overworld. */
    public MinecraftServer() { overworld = new class_3218(this); }
    /** Stand-in: one server tick (queued tasks, then every world). */
    public void tick() {
        // Whichever thread ticks becomes the server thread; the game's server runs on one
        // dedicated thread for its whole life.
        thread = Thread.currentThread();
        for (Runnable task; (task = tasks.poll()) != null; ) run(task);
        overworld.tick();
    }
    /** Stand-in: adds a joined player to the player list. */
    public void addPlayer(class_3222 player) {
        players.add(player);
        overworld.method_8649(player);
    }
    /** Runs inline on the server thread, otherwise on the next tick. */
    @Override public void execute(Runnable task) {
        if (method_18854()) run(task); else tasks.add(task);
    }
    private static void run(Runnable task) {
        try { task.run(); } catch (RuntimeException e) { e.printStackTrace(); }
    }
    public boolean method_18854() { return Thread.currentThread() == thread; }
    public Iterable<class_3218> method_3738() { return List.of(overworld); }
    public class_3218 method_3847(class_5321<class_1937> key) { return overworld; }
    public class_3218 method_30002() { return overworld; }
    public unnamed.PlayerManager method_3760() { return playerManager; }
}
