// Stand-in for Fabric Loader starting the game with the mod, and for the game loop and the player's input; not the real code.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.glfw.GLFW;

/**
 * The host start: creates the integrated server (a flat overworld) and the client, reads fabric.mod.json
 * from the class path and calls the mod's main then client entrypoints, puts the local player into the
 * world, then runs the game loop at 20 ticks a second with one line of player input at a time from
 * standard input. Tests drive the same loop through {@link #start}, {@link #tick} and {@link #input}.
 * Joined to a remote server ({@code --server <address>}) there is no integrated server: the player is in
 * a client world and the current server entry holds the address.
 */
public final class GameHost {
    /**
     * The local player always has this UUID and the name Player; the game takes both from the
     * signed-in account.
     */
    private static final UUID PLAYER_UUID = UUID.fromString("3f2a5c1e-7b4d-4e8a-9c61-0d5e8b7a2f10");
    private static final Map<String, Integer> KEYS = Map.of(
            "Y", GLFW.GLFW_KEY_Y, "Z", GLFW.GLFW_KEY_Z, "G", GLFW.GLFW_KEY_G, "H", GLFW.GLFW_KEY_H);

    /** The integrated server; null when joined to a remote server. */
    public final MinecraftServer server;
    public final class_746 player;
    public final class_310 client;
    private final Path entitiesFile;
    private boolean quit;

    private GameHost(Path runDir, String address) throws Exception {
        // The game's sound engine opens the OpenAL device and context at start.
        standin.sound.OpenALDevice.openDefault();
        class_642 entry = null;
        if (address != null) {
            entry = new class_642();
            entry.field_3761 = address;
        }
        server = address == null ? new MinecraftServer() : null;
        // The client exists before the mod's entrypoints run (the mod reads its game directory at start).
        client = new class_310(runDir.toFile(), server, entry);
        JsonObject entrypoints;
        try (var in = new InputStreamReader(GameHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (String kind : List.of("main", "client")) {
            // A mod whose entrypoints lack a main or client list fails here, where Fabric treats a
            // missing list as empty.
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                // Each entry is read as a plain class name; Fabric also accepts adapter objects
                // and Class::member references.
                Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                if (entrypoint instanceof ModInitializer main) main.onInitialize();
                else ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
        // The saved world's entities come back before the player joins.
        entitiesFile = runDir.resolve("world/entities.dat");
        if (server != null) server.method_30002().load(entitiesFile);
        class_1937 world = server == null ? new class_1937() { } : server.method_30002();
        player = new class_746(world, PLAYER_UUID, "Player");
        player.method_5814(0.5, 64, 0.5);
        if (server == null) world.method_8649(player);
        else server.addPlayer(player);
        client.field_1724 = player;
        client.field_1687 = world;
        for (ClientPlayConnectionEvents.Join l : ClientPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(new class_634(), new PacketSender() { }, client);
        }
    }

    /** Starts the game with the mod, with runDir as the game directory (FabricLoader.getGameDir()). */
    public static GameHost start(Path runDir) throws Exception {
        return start(runDir, null);
    }

    /** As {@link #start(Path)}, joined to the remote server at address when it is not null. */
    public static GameHost start(Path runDir, String address) throws Exception {
        Files.createDirectories(runDir);
        System.setProperty("standin.gameDir", runDir.toString());
        // The microphone plays run/mic.wav; the Java Sound speaker writes into run/speaker/.
        if (System.getProperty("standin.sound.mic") == null) System.setProperty("standin.sound.mic", runDir.resolve("mic.wav").toString());
        if (System.getProperty("standin.sound.speaker") == null) System.setProperty("standin.sound.speaker", runDir.resolve("speaker").toString());
        Files.createDirectories(Path.of(System.getProperty("standin.sound.speaker")));
        return new GameHost(runDir, address);
    }

    /** Runs n game ticks: server tick (worlds, entities), client tick (END_CLIENT_TICK), one frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (server != null) server.tick();
            client.tick();
            // One frame per tick here; the game renders frames at its own rate, independent of
            // ticks.
            client.render();
        }
    }

    /** One line of player input; returns what the game shows in answer (may be empty). */
    public String input(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "key", "hold", "release" -> {
                Integer code = w.length > 1 ? KEYS.get(w[1].toUpperCase()) : null;
                if (code == null) return "keys: Y Z G H";
                if (!w[0].equals("release")) class_304.onKey(code, true);
                if (!w[0].equals("hold")) class_304.onKey(code, false);
                return "";
            }
            case "say" -> {
                return say(line.trim().substring(3).trim());
            }
            case "wait" -> {
                tick(Integer.parseInt(w[1]));
                return "";
            }
            case "status" -> {
                if (server == null) return String.format(Locale.ROOT, "Player at (%.2f, %.2f, %.2f) on %s", player.method_23317(),
                        player.method_23318(), player.method_23321(), client.method_1558().field_3761);
                return Commands.status(server, player) + "\nscreen: " + (client.screen == null ? "none" : client.screen);
            }
            case "hud" -> {
                return client.lastHud.toString();
            }
            case "screen" -> {
                return client.lastScreen == null ? "no screen open" : client.lastScreen.toString();
            }
            case "click" -> {
                boolean shift = w.length > 3 && w[3].equals("shift");
                return client.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), shift) ? "" : "no screen open";
            }
            case "esc" -> {
                if (client.screen != null) client.screen.method_25419();
                return "";
            }
            case "quit" -> {
                // The game saves the world before the disconnect hooks run (the mod's hook despawns the companion).
                if (server != null) try { server.method_30002().save(entitiesFile); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
                for (ClientPlayConnectionEvents.Disconnect l : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
                    l.onPlayDisconnect(new class_634(), client);
                }
                if (server != null) for (ServerPlayConnectionEvents.Disconnect l : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
                    l.onPlayDisconnect(() -> player, server);
                }
                quit = true;
                return "";
            }
            default -> {
                // Joined to a remote server, that server's commands are not stood in but "/tp x y z".
                if (server == null && w[0].equals("/tp")) {
                    player.method_5859(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                    return "Teleported Player to " + w[1] + " " + w[2] + " " + w[3];
                }
                if (line.startsWith("/")) return Commands.run(server, player, line.trim());
                return "unknown input: " + line;
            }
        }
    }

    /**
     * Speaks into the microphone: flite (voice slt) writes the capture WAV, Z is held from a moment before
     * the speech until a moment after it, then released. The game runs in real time meanwhile.
     */
    private String say(String words) {
        try {
            Path mic = Path.of(System.getProperty("standin.sound.mic"));
            Process flite = new ProcessBuilder("flite", "-voice", "slt", "-t", words, "-o", mic.toString())
                    .redirectErrorStream(true).start();
            if (flite.waitFor() != 0) return "flite failed: " + new String(flite.getInputStream().readAllBytes());
            // 16 kHz 16-bit mono: 32000 bytes a second, plus a moment before and after.
            int ticks = (int) (Files.size(mic) / 32000.0 * 20) + 16;
            class_304.onKey(GLFW.GLFW_KEY_Z, true);
            realTime(ticks);
            class_304.onKey(GLFW.GLFW_KEY_Z, false);
            return "";
        } catch (Exception e) {
            return "say failed: " + e;
        }
    }

    /** Runs n ticks at 20 a second. */
    private void realTime(int n) throws InterruptedException {
        long next = System.nanoTime();
        for (int i = 0; i < n; i++) {
            tick(1);
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
        }
    }

    /** stubs/run [--server address]: the game in real time; standard input is the player's input, its end is quit. */
    public static void main(String[] args) throws Exception {
        GameHost host = start(Path.of(System.getProperty("standin.gameDir", "")).toAbsolutePath(),
                args.length > 1 && args[0].equals("--server") ? args[1] : null);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        int waiting = 0;
        while (!host.quit) {
            host.tick(1);
            if (waiting > 0) {
                waiting--;
            } else {
                for (String line; waiting == 0 && !host.quit && (line = lines.poll()) != null; ) {
                    if (line.isBlank()) continue;
                    System.out.println("> " + line);
                    try {
                        String[] w = line.trim().split("\\s+");
                        // wait runs in real time here: the next line is read after that many ticks.
                        if (w[0].equals("wait")) waiting = Integer.parseInt(w[1]);
                        else if (!(line = host.input(line)).isEmpty()) System.out.println(line);
                    } catch (RuntimeException e) {
                        System.out.println("bad input: " + e);
                    }
                }
            }
            // A line that ran in real time itself (say) does not make the loop catch up afterwards.
            next = Math.max(next + TimeUnit.MILLISECONDS.toNanos(50), System.nanoTime());
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
        }
        // Disconnected from a remote server, the game goes on a moment (the title screen) while the quit POST goes out.
        if (host.server == null) TimeUnit.SECONDS.sleep(1);
        System.exit(0);
    }
}
