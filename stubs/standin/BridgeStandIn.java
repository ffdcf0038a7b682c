// Stand-in for the multiplayer bridge server (the game server's Quantum endpoints) on localhost, not the real one.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The seven endpoints QuantumSyncClient calls under {@code /api/quantum/}, over HTTPS with the key in a
 * PKCS12 key store, on 127.0.0.1. Each hello opens a session; spawn, tick, action, teleport and quit with
 * a token no open session holds get 401, and quit closes the session. Every event is one "[bridge]" line
 * on standard output (ticks: the first and every 50th, with the rate).
 */
public final class BridgeStandIn {

    /** One hello: the companion, its last position from spawn, tick or teleport, and its block changes. */
    public static final class Session {
        public final String token;
        public final UUID owner;
        public final UUID companion = UUID.randomUUID();
        public final AtomicInteger ticks = new AtomicInteger();
        public final List<Block> placed = new CopyOnWriteArrayList<>();
        public final List<Block> broken = new CopyOnWriteArrayList<>();
        /** x, y, z; null until spawn. */
        public volatile double[] position;
        public volatile boolean quit;
        private volatile long firstTick;

        Session(UUID owner) {
            this.owner = owner;
            this.token = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** A block position; {@code id} is null for a broken block. */
    public record Block(int x, int y, int z, String id) { }

    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Session> open = new ConcurrentHashMap<>();

    private BridgeStandIn(HttpsServer server) { this.server = server; }

    public static BridgeStandIn start(int port, Path keystore, String password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        BridgeStandIn b = new BridgeStandIn(https);
        https.createContext("/", b::handle);
        https.setExecutor(b.pool);
        https.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    /** Every session since the start, in hello order, closed ones included. */
    public List<Session> sessions() { return Collections.unmodifiableList(sessions); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** args: port, key store, password. */
    public static void main(String[] args) throws Exception {
        BridgeStandIn b = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2]);
        log("listening at https://localhost:" + b.port() + "/api/quantum/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            if (route.equals("GET /api/quantum/health")) {
                send(ex, 200, "{\"ok\":true,\"service\":\"quantum-bridge\"}");
                return;
            }
            String name = route.startsWith("POST /api/quantum/") ? route.substring(18) : "";
            if (!List.of("hello", "spawn", "tick", "action", "teleport", "quit").contains(name)) {
                send(ex, 404, "{\"ok\":false,\"error\":\"not found\"}");
                return;
            }
            try {
                JsonObject in = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (name.equals("hello")) {
                    Session s = new Session(UUID.fromString(in.get("ownerUuid").getAsString()));
                    sessions.add(s);
                    open.put(s.token, s);
                    log("hello from " + in.get("ownerName").getAsString() + " (" + s.owner + "): token " + s.token
                        + ", companion " + s.companion);
                    send(ex, 200, "{\"ok\":true,\"sessionToken\":\"" + s.token + "\",\"companionUuid\":\""
                        + s.companion + "\"}");
                    return;
                }
                Session s = open.get(in.get("sessionToken").getAsString());
                if (s == null) {
                    log(name + ": unknown token " + in.get("sessionToken").getAsString() + " -> 401");
                    send(ex, 401, "{\"ok\":false,\"error\":\"unknown sessionToken\"}");
                    return;
                }
                String at = name.equals("quit") ? "" : " at " + at(in);
                switch (name) {
                    case "spawn", "teleport" -> {
                        s.position = new double[] {num(in, "x"), num(in, "y"), num(in, "z")};
                        log(name + " companion " + s.companion + at);
                    }
                    case "tick" -> {
                        s.position = new double[] {num(in, "x"), num(in, "y"), num(in, "z")};
                        int n = s.ticks.incrementAndGet();
                        if (n == 1) s.firstTick = System.nanoTime();
                        if (n == 1 || n % 50 == 0) {
                            double rate = (n - 1) / ((System.nanoTime() - s.firstTick) / 1e9);
                            log("tick #" + n + at + (n == 1 ? "" : String.format(Locale.ROOT, ", %.1f/s", rate)));
                        }
                    }
                    case "action" -> {
                        String action = in.get("action").getAsString();
                        Block b = new Block((int) Math.floor(num(in, "x")), (int) Math.floor(num(in, "y")),
                            (int) Math.floor(num(in, "z")), in.has("blockId") ? in.get("blockId").getAsString() : null);
                        if (action.equals("place_block")) s.placed.add(b);
                        else if (action.equals("break_block")) s.broken.add(b);
                        else throw new IllegalArgumentException("unknown action " + action);
                        log(action + (b.id() == null ? "" : " " + b.id()) + " at " + b.x() + " " + b.y() + " " + b.z());
                    }
                    default -> {
                        open.remove(s.token);
                        s.quit = true;
                        log("quit token " + s.token + ": " + s.ticks + " ticks, " + s.placed.size() + " placed, "
                            + s.broken.size() + " broken");
                    }
                }
                send(ex, 200, "{\"ok\":true}");
            } catch (RuntimeException e) {
                log(name + ": bad request -> 400 (" + e + ")");
                send(ex, 400, "{\"ok\":false,\"error\":\"bad request\"}");
            }
        }
    }

    private static double num(JsonObject in, String key) { return in.get(key).getAsDouble(); }

    private static String at(JsonObject in) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", num(in, "x"), num(in, "y"), num(in, "z"));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void log(String line) { System.out.println("[bridge] " + line); }
}
