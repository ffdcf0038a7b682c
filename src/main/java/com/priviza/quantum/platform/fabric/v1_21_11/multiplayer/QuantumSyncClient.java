package com.priviza.quantum.platform.fabric.v1_21_11.multiplayer;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.PhantomTaskDriver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_746;

/**
 * Quantum NovaSync WebAPI client — multiplayer-with-bridge handler.
 *
 * <p>On a multiplayer JOIN this probes the server for the NovaSync Quantum
 * bridge ({@code /api/quantum/health}). When the bridge answers, it runs the
 * {@code /hello} handshake, requests a server-side companion via
 * {@code /spawn}, then keeps that companion's position in sync via
 * {@code /tick} and relays block actions and teleports. Singleplayer games
 * skip the probe entirely.</p>
 *
 * <h3>Risk surface</h3>
 *
 * <ul>
 *   <li>HTTP requests must NOT block JOIN — they run on a daemon thread via the
 *       {@link java.net.http.HttpClient#sendAsync} executor.</li>
 *   <li>Failures in the lifecycle hooks must not throw past the handler —
 *       each hook body is wrapped in try/catch with a {@link Throwable}
 *       floor.</li>
 *   <li>Multiple JOINs in a session re-fire the probe; responses for a
 *       previous server are dropped.</li>
 * </ul>
 */
public final class QuantumSyncClient {

    /** Bridge availability state machine. */
    public enum State {
        /** No bridge in use — not joined, singleplayer, or disconnected. */
        DISCONNECTED,
        /** JOIN observed; probe in flight. */
        PROBING,
        /** Probe succeeded; NovaSync Quantum endpoints exist on the server. */
        AVAILABLE,
        /** Probe failed / returned non-Quantum payload. Quantum stays singleplayer-mode. */
        UNAVAILABLE
    }

    /** Shared HTTP client — daemon-thread executor so requests never touch MC main thread. */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(3))
        .executor(Executors.newCachedThreadPool(r -> {
            // Daemon threads let the JVM exit while requests are pending. The name marks them in
            // thread dumps.
            Thread t = new Thread(r, "quantum-sync-http");
            t.setDaemon(true);
            return t;
        }))
        .build();

    /** Current bridge state. Volatile so probe-thread writes are visible to main-thread reads. */
    private static volatile State state = State.DISCONNECTED;
    /** Base URL of the server being bridged — stale probe responses for other bases are dropped. */
    private static volatile String currentServerBase = null;
    /** Session token from /hello — null until handshake completes. */
    private static volatile String currentSessionToken = null;
    /** Companion UUID from /hello — null until handshake completes. */
    private static volatile String currentCompanionUuid = null;
    /** True after /spawn fires successfully this session. Gate for tick posts. */
    private static volatile boolean spawnSent = false;

    /**
     * Tick cadence — fire one position-sync POST every N client ticks
     * (every 0.1s at 20 ticks per second).
     */
    private static final int TICK_EVERY_N = 2;
    /**
     * This counter is not reset on disconnect. The first post of a new session can therefore come
     * one tick early.
     */
    private static int tickCounter = 0;
    /** Phantom stands this many blocks ahead of the owner along the facing direction. */
    private static final double FOLLOW_OFFSET = 1.5;

    /** Diagnostic counters for the tick lambda and the /tick POSTs. */
    private static final AtomicLong tickLambdaCount = new AtomicLong();
    private static final AtomicLong tickPostsFired = new AtomicLong();
    private static final AtomicLong tickPostsOk = new AtomicLong();
    private static final AtomicLong tickPostsFail = new AtomicLong();

    /** No instances — every entry is a static method. */
    private QuantumSyncClient() {}

    /**
     * Register client-side lifecycle hooks.
     *
     * <p>The {@code END_CLIENT_TICK} hook drives the position sync loop. It is
     * registered unconditionally; the per-tick handler returns early until
     * {@code spawnSent} is true and a session is in place.</p>
     */
    public static void registerHooks() {
        ClientPlayConnectionEvents.JOIN.register(
            (class_634 handler, PacketSender sender, class_310 client) -> {
                try {
                    onClientJoin();
                } catch (Throwable t) {
                    QuantumLogger.warn("MP_SYNC", "JOIN hook failed — "
                        + t.getClass().getSimpleName() + ": " + t.getMessage());
                }
            }
        );
        ClientPlayConnectionEvents.DISCONNECT.register(
            (class_634 handler, class_310 client) -> {
                try {
                    onClientDisconnect();
                } catch (Throwable t) {
                    QuantumLogger.warn("MP_SYNC", "DISCONNECT hook failed — "
                        + t.getClass().getSimpleName() + ": " + t.getMessage());
                }
            }
        );
        ClientTickEvents.END_CLIENT_TICK.register(
            (class_310 client) -> {
                // Diagnostic: log on the first invocation to confirm the lambda
                // is actually firing and show the state of the gate.
                long n = tickLambdaCount.incrementAndGet();
                if (n == 1L) {
                    QuantumLogger.info("MP_SYNC",
                        "tick diagnostic — END_CLIENT_TICK lambda fired for the first time. "
                        + "Gate: spawnSent=" + spawnSent
                        + ", token=" + (currentSessionToken != null ? "present" : "null")
                        + ", base=" + (currentServerBase != null ? "present" : "null")
                        + ". (Lambda fires every client tick at 20Hz; gate must pass before POSTs fire.)");
                }
                // All three fields must be set. The disconnect path clears the base and the token
                // while this lambda keeps running, so the null checks stop posts to a null base.
                if (!spawnSent || currentSessionToken == null || currentServerBase == null) {
                    return;
                }
                // Drive the client-side task driver every tick. The driver
                // advances the active task by calling phantom.moveTo() /
                // phantom.breakBlock() / phantom.teleportTo(), which relay to
                // the server. Cadence: 20Hz (every client tick), independent
                // of the 10Hz position-sync POST below (TICK_EVERY_N=2).
                PhantomTaskDriver driver = phantomDriver;
                if (driver != null) {
                    driver.onClientTick();
                }
                // tickCounter is touched only from this lambda, so it needs no synchronization.
                // With TICK_EVERY_N=2 the counter runs 1, which returns, then 2, which posts and
                // resets to 0. That is one POST every second client tick, or 10 per second at 20
                // ticks per second.
                tickCounter++;
                // The task driver above runs on every tick that passes the gate. Only the position
                // POST is thinned to every N ticks.
                if (tickCounter < TICK_EVERY_N) return;
                tickCounter = 0;
                // Diagnostic: log the first + every 100th post attempt.
                long fired = tickPostsFired.incrementAndGet();
                // Logs post #1 and then every 100th post. At 10 posts a second that is about once
                // every 10 seconds.
                if (fired == 1L || fired % 100L == 0L) {
                    QuantumLogger.info("MP_SYNC",
                        "tick diagnostic — fireFollowTick #" + fired
                        + " (lambda invocations=" + tickLambdaCount.get()
                        + ", posts-OK=" + tickPostsOk.get()
                        + ", posts-FAIL=" + tickPostsFail.get() + ")");
                }
                try {
                    // fireFollowTick only queues an async POST. Its response is handled later on
                    // the HTTP executor, so this catch sees only errors raised while building the
                    // request.
                    fireFollowTick();
                } catch (Throwable t) {
                    QuantumLogger.warn("MP_SYNC", "tick handler failed — "
                        + t.getClass().getSimpleName() + ": " + t.getMessage());
                }
            }
        );
        QuantumLogger.info("MP_SYNC",
            "Headless RemotePhantomCompanion + PhantomTaskDriver "
            + "wired. In multiplayer-with-bridge, on /spawn success a phantom companion (implements "
            + "PlatformEntity) is instantiated and a client-side TaskQueue driver is started (ticked "
            + "from END_CLIENT_TICK at 20Hz). FabricWorld.assignTask now routes owner-dispatched "
            + "tasks to the phantom queue in MP-with-bridge mode. BuildTask runs against the phantom; "
            + "phantom.moveTo sets a buildTargetOverride that fireFollowTick uses, phantom.breakBlock "
            + "relays /api/quantum/action break, phantom.teleportTo relays /api/quantum/teleport "
            + "(NSP 2.17.232+ owes this endpoint). Singleplayer entirely untouched: phantom is only "
            + "instantiated when mc.getSingleplayerServer() == null && QuantumSyncClient.isAvailable().");
    }

    /**
     * This runs on JOIN. Every exit path leaves the state either DISCONNECTED or PROBING, with the
     * base set only for PROBING.
     */
    private static void onClientJoin() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        // Skip the NovaSync probe on singleplayer (integrated server) games —
        // Quantum runs locally there and needs no bridge.
        if (mc.method_1542()) {
            QuantumLogger.info("MP_SYNC", "JOIN: singleplayer integrated server — "
                + "skipping NovaSync probe (Quantum runs locally as before)");
            state = State.DISCONNECTED;
            return;
        }

        class_642 srv = mc.method_1558();
        if (srv == null) {
            QuantumLogger.info("MP_SYNC", "JOIN: getCurrentServer() returned null "
                + "(LAN game? direct-connect cache miss?) — skipping NovaSync probe");
            state = State.DISCONNECTED;
            return;
        }

        // A null address and a blank one both end up empty here, so one emptiness check covers
        // both cases and neither reaches the URI builder.
        String addr = (srv.field_3761 == null) ? "" : srv.field_3761.trim();
        if (addr.isEmpty()) {
            QuantumLogger.info("MP_SYNC", "JOIN: empty server address — skipping NovaSync probe");
            state = State.DISCONNECTED;
            return;
        }

        // Strip an explicit game port so the probe goes to the host's
        // default HTTPS port.
        String host = addr;
        int colon = addr.indexOf(':');
        // Requiring colon > 0 means an address that starts with ':' keeps its whole text as the
        // host. For example, "play.example.net:25570" becomes "play.example.net", and the probe
        // then goes to that host over https on its default port.
        if (colon > 0) {
            host = addr.substring(0, colon);
        }
        // Only the first colon is looked at. Any text before it is kept as the host, and if
        // nothing is left the probe is skipped.
        if (host.isEmpty()) {
            QuantumLogger.info("MP_SYNC", "JOIN: empty host after port strip ('" + addr + "') — skipping NovaSync probe");
            state = State.DISCONNECTED;
            return;
        }

        String base = DEFAULT_NOVASYNC_BASE_SCHEME + host;
        // The base must be published before the probe fires. handleProbeResponse compares its own
        // base against this field, and a response arriving before the assignment would otherwise
        // be dropped as stale.
        currentServerBase = base;
        // PROBING holds until handleProbeResponse moves the state to AVAILABLE or UNAVAILABLE, or
        // until a disconnect resets it.
        state = State.PROBING;

        QuantumLogger.info("MP_SYNC", "JOIN: probing NovaSync Quantum bridge at "
            + base + "/api/quantum/health (MC server addr=" + addr + ")");

        probeHealth(base);
    }

    /** Default scheme for the NovaSync HTTP probe. */
    private static final String DEFAULT_NOVASYNC_BASE_SCHEME = "https://";

    /**
     * Fire the health probe. {@link HttpClient#sendAsync} returns a future
     * that completes on the executor passed to {@link HttpClient.Builder},
     * so this never blocks the JOIN handler.
     */
    private static void probeHealth(String serverBase) {
        URI uri;
        try {
            uri = URI.create(serverBase + "/api/quantum/health");
        } catch (Throwable t) {
            QuantumLogger.warn("MP_SYNC", "probe: invalid URI " + serverBase
                + "/api/quantum/health — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            // A URI that fails to parse counts as no bridge, the same as a failed connection.
            state = State.UNAVAILABLE;
            return;
        }

        HttpRequest req = HttpRequest.newBuilder()
            .uri(uri)
            .timeout(Duration.ofSeconds(5))
            .header("User-Agent", "Quantum/" + "0.8.171" + " BLD-MP-3")
            .GET()
            .build();

        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
            .whenComplete((resp, err) -> handleProbeResponse(serverBase, resp, err));
    }

    private static void handleProbeResponse(String serverBase, HttpResponse<String> resp, Throwable err) {
        // Drop stale responses — JOIN can fire twice in the same session
        // (reconnect during the same MC client lifetime), and a slow probe
        // from session 1 must not override session 2's state.
        String current = currentServerBase;
        // A disconnect sets the base to null and a new JOIN replaces it. Either way, a response
        // from an earlier probe must not write state for the session that is current now.
        if (current == null || !current.equals(serverBase)) {
            QuantumLogger.info("MP_SYNC", "probe response: stale serverBase "
                + serverBase + " (current=" + current + ") — dropping");
            return;
        }

        if (err != null) {
            String reason = err.getClass().getSimpleName();
            if (err.getMessage() != null && !err.getMessage().isEmpty()) {
                reason += ": " + err.getMessage();
            }
            QuantumLogger.info("MP_SYNC", "probe FAILED (no Quantum bridge on this server) — "
                + reason + ". Quantum runs singleplayer-mode against this "
                + "multiplayer world. (Owner: install NovaSyncPlugin 2.17.220+ with "
                + "Quantum endpoints to enable.)");
            state = State.UNAVAILABLE;
            return;
        }

        int code = resp.statusCode();
        String body = resp.body() == null ? "" : resp.body();
        String snippet = body.length() > 200 ? body.substring(0, 200) + "…" : body;

        // The check is a plain substring match, not JSON parsing. The body needs the exact text
        // "ok":true with no space after the colon, and the word quantum anywhere. A 200 that fails
        // either test falls through to the generic UNAVAILABLE branch.
        if (code == 200 && body.contains("\"ok\":true") && body.contains("quantum")) {
            // Success — NovaSync is installed AND has Quantum endpoints.
            QuantumLogger.info("MP_SYNC", "probe OK — Quantum bridge AVAILABLE at "
                + serverBase + " (response: " + snippet + ")");
            // AVAILABLE alone does not open the tick gate or the relays. Those also need a session
            // token and spawnSent, and only /hello and /spawn set those.
            state = State.AVAILABLE;
            // Kick the /hello handshake. Failure there keeps
            // state=AVAILABLE (bridge is reachable) but spawnSent stays false,
            // so the position-sync gate stays closed.
            startHandshake(serverBase);
            return;
        }

        if (code == 404) {
            // HTTP server reachable but no Quantum health endpoint.
            QuantumLogger.info("MP_SYNC", "probe got 404 — server has no /api/quantum/health "
                + "endpoint (likely NovaSync pre-2.17.220 OR non-NovaSync server "
                + "on HTTPS). Quantum singleplayer-mode-only.");
            state = State.UNAVAILABLE;
            return;
        }

        // Any other code = the server is reachable but did not answer as a
        // Quantum bridge. Treated as UNAVAILABLE.
        QuantumLogger.info("MP_SYNC", "probe got HTTP " + code + " (unexpected): "
            + snippet + " — treating as no Quantum bridge. Quantum singleplayer-mode-only.");
        state = State.UNAVAILABLE;
    }

    private static void onClientDisconnect() {
        State prev = state;
        String prevBase = currentServerBase;
        String prevToken = currentSessionToken;
        String prevCompanion = currentCompanionUuid;
        boolean wasSpawned = spawnSent;

        // Fire /quit BEFORE clearing state so we have the session credentials
        // in scope. Async — fire-and-forget.
        if (prev == State.AVAILABLE && prevBase != null && prevToken != null && wasSpawned) {
            // The values were copied into locals above, so this call still sees the credentials
            // even though the fields are cleared below before the response arrives.
            postQuit(prevBase, prevToken, prevCompanion);
        }

        // Tear down the phantom companion + its task driver so the next
        // build-task dispatch doesn't use a stale handle. The active task is
        // shut down with a "client-disconnect" reason.
        PhantomTaskDriver prevDriver = phantomDriver;
        if (prevDriver != null) {
            try {
                // Shutdown errors are swallowed so the rest of the teardown always runs. The
                // driver must be cleared even if its task throws on the way out.
                prevDriver.shutdown("client-disconnect");
            } catch (Throwable th) {
                QuantumLogger.warn("MP_SYNC", "phantomDriver.shutdown threw — "
                    + th.getClass().getSimpleName());
            }
        }
        // The phantom and its driver are cleared before the bridge fields, so a tick that still
        // passes the gate finds no driver to run.
        phantomDriver = null;
        phantom = null;
        buildTargetOverride = null;
        // Restore EntitySpawner's default-false phantom-alive supplier until
        // the next multiplayer session binds a real one.
        EntitySpawner.mpPhantomAliveSupplier = () -> false;

        state = State.DISCONNECTED;
        currentServerBase = null;
        currentSessionToken = null;
        currentCompanionUuid = null;
        // Clearing spawnSent closes the tick gate and all relays until a new /hello and /spawn
        // succeed.
        spawnSent = false;

        QuantumLogger.info("MP_SYNC", "DISCONNECT: cleared NovaSync bridge state "
            + "(was state=" + prev + ", base=" + prevBase + ", token="
            + (prevToken != null ? "***present***" : "null") + ", spawned="
            + wasSpawned + ")");
    }

    /**
     * Fire the {@code /api/quantum/hello} handshake after a successful
     * state=AVAILABLE probe. On 200 OK, captures sessionToken + companionUuid
     * and immediately fires {@code /spawn} with the player's current position.
     *
     * <p>Async all the way through — no MC main-thread blocking.</p>
     */
    private static void startHandshake(String serverBase) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            QuantumLogger.info("MP_SYNC", "startHandshake: mc null — bailing");
            return;
        }
        class_746 player = mc.field_1724;
        // This bails with no retry path of its own. Only a later JOIN runs a new probe, and the
        // probe calls this method again.
        if (player == null) {
            QuantumLogger.info("MP_SYNC", "startHandshake: mc.player null — bailing "
                + "(will retry on next probe)");
            return;
        }

        // The UUID is written unescaped. Its toString form is hex digits and hyphens, so it cannot
        // break the JSON string.
        UUID ownerUuid = player.method_5667();
        String ownerName = player.method_5477().getString();
        // Companion name is fixed for now.
        String companionName = "Quantum";

        String helloBody = "{"
            + "\"ownerUuid\":\"" + ownerUuid + "\","
            + "\"ownerName\":\"" + jsonEscape(ownerName) + "\","
            + "\"companionName\":\"" + jsonEscape(companionName) + "\""
            + "}";

        postAsync(serverBase, "/api/quantum/hello", helloBody, (code, body) -> {
            if (code == 200) {
                String sessionToken = extractStringField(body, "sessionToken");
                String companionUuid = extractStringField(body, "companionUuid");
                // Both fields are required. Without a token nothing can be posted, and without a
                // companion UUID the phantom cannot be created after /spawn.
                if (sessionToken == null || companionUuid == null) {
                    QuantumLogger.info("MP_SYNC", "/hello response missing fields: "
                        + "body=" + body.substring(0, Math.min(200, body.length())));
                    return;
                }
                currentSessionToken = sessionToken;
                currentCompanionUuid = companionUuid;
                QuantumLogger.info("MP_SYNC", "/hello OK — companion '"
                    + companionName + "' registered (companionUuid="
                    + companionUuid + ", token=***" + sessionToken.substring(0, 4)
                    + "...***)");
                // Chain into /spawn now that we have a session token.
                postSpawn(serverBase, sessionToken, companionUuid, companionName);
            } else {
                QuantumLogger.info("MP_SYNC", "/hello failed HTTP " + code
                    + " body=" + body.substring(0, Math.min(150, body.length()))
                    + " — companion will not spawn this session");
            }
        });
    }

    /**
     * Fire {@code /api/quantum/spawn} with the player's current position +
     * facing. On success, the headless phantom companion and its task driver
     * are created.
     */
    private static void postSpawn(String serverBase, String token, String companionUuid, String companionName) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        class_746 p = mc.field_1724;
        // Slight offset (1.5 blocks ahead along the facing direction) so the
        // phantom doesn't clip into the player model on first spawn.
        float playerYaw = p.method_36454();
        double yawRad = Math.toRadians(playerYaw);
        // This uses the same facing math as fireFollowTick. For example, yaw 0 gives dx=0 and
        // dz=+1.5, and yaw 90 gives dx=-1.5 and dz≈0.
        double dx = -Math.sin(yawRad) * FOLLOW_OFFSET;
        double dz = Math.cos(yawRad) * FOLLOW_OFFSET;
        double x = p.method_23317() + dx;
        double y = p.method_23318();
        double z = p.method_23321() + dz;
        float yaw = playerYaw;
        // Pitch is always sent as 0, so the companion's pitch never follows the player's.
        float pitch = 0f;

        String spawnBody = "{"
            + "\"sessionToken\":\"" + token + "\","
            + "\"x\":" + x + ","
            + "\"y\":" + y + ","
            + "\"z\":" + z + ","
            + "\"yaw\":" + yaw + ","
            + "\"pitch\":" + pitch
            + "}";
        postAsync(serverBase, "/api/quantum/spawn", spawnBody, (code, body) -> {
            // 202 counts as success here, as it does for the action and teleport relays. Only
            // /tick requires exactly 200.
            if (code == 200 || code == 202) {
                // spawnSent is set before the phantom is built, so position sync and the relays
                // work even if the phantom construction below fails.
                spawnSent = true;
                // Instantiate the headless RemotePhantomCompanion now that the
                // server has accepted the spawn. PhantomTaskDriver runs its
                // tasks from the tick lambda in registerHooks().
                try {
                    // UUID.fromString throws IllegalArgumentException on malformed text from
                    // /hello. That lands in the catch below, and the phantom stays null.
                    UUID phantomUuid = UUID.fromString(companionUuid);
                    RemotePhantomCompanion ph =
                        new RemotePhantomCompanion(phantomUuid, x, y, z);
                    phantom = ph;
                    // The driver receives the phantom's interpolation step as a callback, so every
                    // driver tick also advances the phantom.
                    phantomDriver = new PhantomTaskDriver(ph, ph::tickInterpolation);
                    // Report the phantom as alive to EntitySpawner while both
                    // the phantom and its driver exist.
                    EntitySpawner.mpPhantomAliveSupplier = () ->
                        phantom != null && phantomDriver != null;
                } catch (Throwable th) {
                    QuantumLogger.warn("MP_SYNC", "/spawn OK but RemotePhantomCompanion "
                        + "init failed — " + th.getClass().getSimpleName() + ": "
                        + th.getMessage() + " (companionUuid='" + companionUuid
                        + "'). MP build will not be available this session.");
                }
                QuantumLogger.info("MP_SYNC", "/spawn OK — server scheduling "
                    + "FakeHumanEntity spawn for '" + companionName + "' at ("
                    + (int) x + "," + (int) y + "," + (int) z + ") (companionUuid="
                    + companionUuid
                    + "). Friends in the same world should see the entity within 1-2 ticks. "
                    + "Phantom companion + task driver "
                    + (phantom != null ? "ARMED" : "FAILED") + ".");
            } else {
                QuantumLogger.info("MP_SYNC", "/spawn failed HTTP " + code
                    + " body=" + body.substring(0, Math.min(150, body.length())));
            }
        });
    }

    /**
     * Fire one position-sync tick. Called every {@link #TICK_EVERY_N} ticks
     * from the END_CLIENT_TICK hook. Reads the player position + yaw and
     * POSTs to /api/quantum/tick.
     *
     * <p>Without a build target, the phantom is positioned
     * {@link #FOLLOW_OFFSET} blocks ahead of the player along the facing
     * direction.</p>
     */
    private static void fireFollowTick() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        class_746 p = mc.field_1724;

        // When a BuildTask sets a buildTargetOverride, the phantom holds the
        // build position instead of following the player.
        double x, y, z;
        float playerYaw = p.method_36454();
        // The field is read into a local once so that x, y and z all come from one Pos3d, even if
        // another thread sets or clears the override mid-tick.
        Pos3d override = buildTargetOverride;
        if (override != null) {
            x = override.x();
            y = override.y();
            z = override.z();
        } else {
            // Idle follow.
            double yawRad = Math.toRadians(playerYaw);
            // For example, with FOLLOW_OFFSET=1.5 and yaw 180, dx≈0 and dz=-1.5, which puts the
            // phantom 1.5 blocks toward -Z.
            double dx = -Math.sin(yawRad) * FOLLOW_OFFSET;
            double dz = Math.cos(yawRad) * FOLLOW_OFFSET;
            x = p.method_23317() + dx;
            // Y is the player's, with no vertical offset. With an override, x, y and z are sent
            // exactly as the override holds them.
            y = p.method_23318();
            z = p.method_23321() + dz;
        }
        float yaw = playerYaw;
        float pitch = 0f;

        String tickBody = "{"
            + "\"sessionToken\":\"" + currentSessionToken + "\","
            + "\"x\":" + x + ","
            + "\"y\":" + y + ","
            + "\"z\":" + z + ","
            + "\"yaw\":" + yaw + ","
            + "\"pitch\":" + pitch
            + "}";

        // Async POST — fire-and-forget; the next tick re-asserts the position.
        postAsync(currentServerBase, "/api/quantum/tick", tickBody, (code, body) -> {
            if (code == 200) {
                long ok = tickPostsOk.incrementAndGet();
                if (ok == 1L) {
                    QuantumLogger.info("MP_SYNC", "tick diagnostic — first "
                        + "/api/quantum/tick POST returned 200 OK. Server-side bridge is "
                        + "accepting position updates. If Quantum still doesn't visibly "
                        + "move, the failure is server-side: tickOnMainThread / "
                        + "NMSAdapter.moveEntity broadcast (see NSP log for "
                        + "'[QUANTUM-API] tick diagnostic' lines).");
                }
            } else {
                long fail = tickPostsFail.incrementAndGet();
                // Logs failure #1 and then every 100th. Transport errors arrive here as code -1.
                if (fail == 1L || fail % 100L == 0L) {
                    QuantumLogger.info("MP_SYNC", "tick diagnostic — HTTP " + code
                        + " (fail #" + fail + ") body="
                        + body.substring(0, Math.min(120, body.length())));
                }
            }
        });
    }

    /**
     * Fire-and-forget {@code /api/quantum/quit}, asking the server to despawn
     * the phantom. The result is only logged.
     */
    private static void postQuit(String serverBase, String token, String companionUuid) {
        String quitBody = "{\"sessionToken\":\"" + token + "\"}";
        postAsync(serverBase, "/api/quantum/quit", quitBody, (code, body) -> {
            QuantumLogger.info("MP_SYNC", "/quit fired (companion despawn) — HTTP "
                + code + " (companionUuid=" + companionUuid + ")");
        });
    }

    // ---- BuildTask wire surface ----
    //
    // POST /api/quantum/action takes {sessionToken, action, x, y, z, blockId?}.
    // These wires fire-and-forget against it and only log failures.
    //
    // All relays no-op unless state == AVAILABLE and the companion has been
    // spawned, so they are safe to call unconditionally.

    /** Diagnostic counters — every action POST attempt + outcome. */
    private static final AtomicLong actionPostsFired = new AtomicLong();
    private static final AtomicLong actionPostsOk = new AtomicLong();
    private static final AtomicLong actionPostsFail = new AtomicLong();
    /** Teleport endpoint diagnostic counters. Same shape as actionPostsFired/Ok/Fail. */
    private static final AtomicLong teleportPostsFired = new AtomicLong();
    private static final AtomicLong teleportPostsOk = new AtomicLong();
    private static final AtomicLong teleportPostsFail = new AtomicLong();

    /**
     * Synthetic block placement on multiplayer servers. Forwards an
     * {@code action=place_block} request to {@code POST /api/quantum/action}.
     *
     * @param x absolute X coordinate
     * @param y absolute Y coordinate
     * @param z absolute Z coordinate
     * @param blockId namespaced ID like "minecraft:cobblestone"
     */
    public static void relayPlaceBlock(double x, double y, double z, String blockId) {
        // All four conditions are needed. State and spawnSent alone would not cover a token or
        // base cleared by a disconnect racing this call.
        if (state != State.AVAILABLE || currentServerBase == null
            || currentSessionToken == null || !spawnSent) return;
        // Dropped here because the action body needs a block ID. A null or empty ID never reaches
        // the server.
        if (blockId == null || blockId.isEmpty()) {
            QuantumLogger.warn("MP_SYNC", "relayPlaceBlock — empty blockId, dropping");
            return;
        }
        String body = "{"
            + "\"sessionToken\":\"" + currentSessionToken + "\","
            + "\"action\":\"place_block\","
            + "\"x\":" + x + ","
            + "\"y\":" + y + ","
            + "\"z\":" + z + ","
            + "\"blockId\":\"" + jsonEscape(blockId) + "\""
            + "}";
        // The fired counter is shared with break_block. So "first" means the first action of
        // either kind, and later totals mix both.
        long fired = actionPostsFired.incrementAndGet();
        if (fired == 1L) {
            QuantumLogger.info("MP_SYNC", "action diagnostic — first "
                + "/api/quantum/action POST (place_block) firing. blockId="
                + blockId + " at (" + (int) x + "," + (int) y + "," + (int) z
                + "). If server returns 404, NovaSync hasn't shipped the "
                + "endpoint yet.");
        } else if (fired % 100L == 0L) {
            QuantumLogger.info("MP_SYNC", "action diagnostic — fired=" + fired
                + " ok=" + actionPostsOk.get() + " fail=" + actionPostsFail.get());
        }
        postAsync(currentServerBase, "/api/quantum/action", body, (code, respBody) -> {
            if (code == 200 || code == 202) {
                long ok = actionPostsOk.incrementAndGet();
                if (ok == 1L) {
                    QuantumLogger.info("MP_SYNC", "action diagnostic — first "
                        + "/api/quantum/action POST returned HTTP " + code
                        + ". NovaSync action endpoint is live + accepting "
                        + "place_block actions.");
                }
            } else {
                long fail = actionPostsFail.incrementAndGet();
                // Failures log at #1 and then every 50th. The counter is shared with break_block.
                if (fail == 1L || fail % 50L == 0L) {
                    QuantumLogger.info("MP_SYNC", "action diagnostic — HTTP "
                        + code + " (fail #" + fail + ") body="
                        + respBody.substring(0, Math.min(120, respBody.length())));
                }
            }
        });
    }

    /**
     * Synthetic block break on multiplayer servers. Same path as
     * place_block with the action keyword switched.
     */
    public static void relayBreakBlock(double x, double y, double z) {
        if (state != State.AVAILABLE || currentServerBase == null
            || currentSessionToken == null || !spawnSent) return;
        String body = "{"
            + "\"sessionToken\":\"" + currentSessionToken + "\","
            + "\"action\":\"break_block\","
            + "\"x\":" + x + ","
            + "\"y\":" + y + ","
            + "\"z\":" + z
            + "}";
        long fired = actionPostsFired.incrementAndGet();
        if (fired == 1L) {
            QuantumLogger.info("MP_SYNC", "action diagnostic — first "
                + "/api/quantum/action POST (break_block) firing at ("
                + (int) x + "," + (int) y + "," + (int) z + ").");
        }
        postAsync(currentServerBase, "/api/quantum/action", body, (code, respBody) -> {
            if (code == 200 || code == 202) {
                long ok = actionPostsOk.incrementAndGet();
                if (ok == 1L) {
                    QuantumLogger.info("MP_SYNC", "action diagnostic — first "
                        + "break_block POST returned HTTP " + code + ".");
                }
            } else {
                long fail = actionPostsFail.incrementAndGet();
                if (fail == 1L || fail % 50L == 0L) {
                    QuantumLogger.info("MP_SYNC", "action diagnostic — break HTTP "
                        + code + " (fail #" + fail + ") body="
                        + respBody.substring(0, Math.min(120, respBody.length())));
                }
            }
        });
    }

    /**
     * Synthetic teleport on multiplayer servers, used for the BuildTask
     * pillar-up snap.
     *
     * <p>Endpoint contract: {@code POST /api/quantum/teleport} with body
     * {@code {"sessionToken":"...","x":N,"y":N,"z":N}}.</p>
     *
     * @param x absolute X coordinate of teleport target
     * @param y absolute Y coordinate
     * @param z absolute Z coordinate
     */
    public static void relayTeleport(double x, double y, double z) {
        // This uses the same gate as the action relays. Before spawn or after a disconnect, the
        // call does nothing.
        if (state != State.AVAILABLE || currentServerBase == null
            || currentSessionToken == null || !spawnSent) return;
        String body = "{"
            + "\"sessionToken\":\"" + currentSessionToken + "\","
            + "\"x\":" + x + ","
            + "\"y\":" + y + ","
            + "\"z\":" + z
            + "}";
        // Teleport keeps its own counters, separate from the action endpoint.
        long fired = teleportPostsFired.incrementAndGet();
        if (fired == 1L) {
            QuantumLogger.info("MP_SYNC", "teleport diagnostic — first "
                + "/api/quantum/teleport POST firing at ("
                + (int) x + "," + (int) y + "," + (int) z + "). "
                + "If NSP returns 404, the endpoint hasn't shipped yet — "
                + "BuildTask pillar-up will not snap visually but "
                + "placement still relays via /api/quantum/action.");
        } else if (fired % 100L == 0L) {
            QuantumLogger.info("MP_SYNC", "teleport diagnostic — fired="
                + fired + " ok=" + teleportPostsOk.get()
                + " fail=" + teleportPostsFail.get());
        }
        postAsync(currentServerBase, "/api/quantum/teleport", body, (code, respBody) -> {
            if (code == 200 || code == 202) {
                long ok = teleportPostsOk.incrementAndGet();
                if (ok == 1L) {
                    QuantumLogger.info("MP_SYNC", "teleport diagnostic — first "
                        + "/api/quantum/teleport POST returned HTTP " + code
                        + ". Endpoint live.");
                }
            } else {
                long fail = teleportPostsFail.incrementAndGet();
                if (fail == 1L || fail % 50L == 0L) {
                    QuantumLogger.info("MP_SYNC", "teleport diagnostic — HTTP "
                        + code + " (fail #" + fail + ") body="
                        + respBody.substring(0, Math.min(120, respBody.length())));
                }
            }
        });
    }

    /** Headless remote-phantom companion — set once /spawn succeeded. */
    private static volatile RemotePhantomCompanion phantom = null;
    /** Driver for the phantom's tasks, ticked from END_CLIENT_TICK. */
    private static volatile PhantomTaskDriver phantomDriver = null;
    /** When non-null, fireFollowTick() sends this position instead of following the owner. */
    private static volatile Pos3d buildTargetOverride = null;

    /**
     * Return the live remote-phantom companion handle when MP-with-bridge is
     * connected. Returns null in singleplayer, when no JOIN has fired, or when
     * the {@code /spawn} handshake hasn't completed yet.
     */
    public static RemotePhantomCompanion getPhantom() { return phantom; }

    /** True when a phantom and its driver have been instantiated. */
    public static boolean hasPhantom() { return phantom != null && phantomDriver != null; }

    /**
     * Set the active build position override. While non-null,
     * fireFollowTick() POSTs this position instead of the player +
     * facing-direction offset.
     */
    public static void setBuildTargetOverride(Pos3d target) {
        buildTargetOverride = target;
    }

    /** Restore follow-player behavior after build completes. */
    public static void clearBuildTargetOverride() {
        buildTargetOverride = null;
    }

    /** Returns the live driver (null when phantom not armed). */
    public static PhantomTaskDriver getPhantomDriver() { return phantomDriver; }

    // ---- HTTP + JSON helpers ----

    private static void postAsync(String serverBase, String path, String body,
                                  BiConsumer<Integer, String> cb) {
        URI uri;
        try {
            uri = URI.create(serverBase + path);
        } catch (Throwable t) {
            // A malformed URI is reported through the callback as code -1, the same way a network
            // failure is. Callers therefore need only one path for "no HTTP status".
            cb.accept(-1, "bad URI: " + t.getMessage());
            return;
        }
        HttpRequest req = HttpRequest.newBuilder()
            .uri(uri)
            .timeout(Duration.ofSeconds(8))
            .header("Content-Type", "application/json; charset=utf-8")
            .header("User-Agent", "Quantum/" + "0.8.171" + " BLD-MP-3")
            .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
            .build();
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
            .whenComplete((resp, err) -> {
                if (err != null) {
                    // Callbacks run on the HTTP executor thread, not the client thread. Any game
                    // state they touch is shared with the tick lambda.
                    cb.accept(-1, err.getClass().getSimpleName() + ": "
                        + (err.getMessage() == null ? "" : err.getMessage()));
                    return;
                }
                // A null body becomes "", so callbacks can call substring and length on it without
                // a null check.
                cb.accept(resp.statusCode(), resp.body() == null ? "" : resp.body());
            });
    }

    private static String jsonEscape(String s) {
        if (s == null) return "";
        // Only backslash and double quote are escaped. Control characters pass through unchanged.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Minimal string-field lookup in a flat JSON body: finds the quoted key,
     * the colon after it, and returns the text between the next pair of
     * double quotes. Returns null when any of these is missing.
     */
    private static String extractStringField(String body, String key) {
        if (body == null || key == null) return null;
        String marker = "\"" + key + "\"";
        int keyStart = body.indexOf(marker);
        if (keyStart < 0) return null;
        // The colon is searched after the key marker, not right after it. The value is the next
        // quoted text, wherever it appears.
        int colon = body.indexOf(':', keyStart + marker.length());
        if (colon < 0) return null;
        int startQuote = body.indexOf('"', colon + 1);
        if (startQuote < 0) return null;
        // The scan stops at the first quote after the opening one. An escaped quote inside the
        // value therefore cuts the value short.
        int endQuote = body.indexOf('"', startQuote + 1);
        if (endQuote < 0) return null;
        return body.substring(startQuote + 1, endQuote);
    }

    /** True when the probe found the NovaSync Quantum bridge on this server. */
    public static boolean isAvailable() {
        return state == State.AVAILABLE;
    }

    /** Current bridge state and server base. */
    public static State currentState() { return state; }
    public static String currentServerBase() { return currentServerBase; }
}
