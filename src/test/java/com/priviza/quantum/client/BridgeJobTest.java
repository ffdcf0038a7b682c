/*
 * Runs an ordered end-to-end scenario in which a BridgeStandIn HTTPS server and a GameHost game
 * client check how QuantumSyncClient probes the bridge, drives a phantom session, forwards a build
 * job, quits, and ends UNAVAILABLE once nothing listens on the port. The static fields carry state
 * from test to test: the session taken in the first test is read by the next three, so the tests
 * only hold in their @Order sequence. boot makes a self-signed key pair and a trust store with
 * keytool, points the JVM's default trust store at it, then starts the bridge and the game host.
 */
package com.priviza.quantum.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.intent.IntentType;
import com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient;
import com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient.State;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_634;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.BridgeStandIn;
import standin.GameHost;

/** Job 44: the game joined to a remote server with the bridge stand-in on port 443 of localhost. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BridgeJobTest {

    /**
     * Static, so JUnit gives one directory to the whole class; the key files and the game
     * directory both live under it.
     */
    @TempDir static Path run;
    static BridgeStandIn bridge;
    static GameHost host;
    /**
     * Set in test 1 and read by tests 2 to 4, so running any of those alone sees null.
     */
    static BridgeStandIn.Session session;

    @BeforeAll
    static void boot() throws Exception {
        Path keys = run.resolve("bridge.p12"), cert = run.resolve("bridge.crt"), trust = run.resolve("trust.p12");
        // The certificate names the host both in CN and in a DNS subject alternative name, so
        // hostname checks in the HTTPS client accept it.
        keytool("-genkeypair", "-alias", "bridge", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-keystore", keys, "-storetype", "PKCS12", "-storepass", "changeit");
        // The certificate is exported as PEM and imported into its own PKCS12 trust store, so the
        // client trusts just this self-signed certificate.
        keytool("-exportcert", "-alias", "bridge", "-keystore", keys, "-storepass", "changeit", "-rfc", "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "bridge", "-file", cert, "-keystore", trust, "-storetype", "PKCS12",
                "-storepass", "changeit");
        // Before QuantumSyncClient's HttpClient exists.
        System.setProperty("javax.net.ssl.trustStore", trust.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The bridge is up before the game host starts, since the first test expects it to be
        // serving already.
        bridge = BridgeStandIn.start(443, keys, "changeit");
        host = GameHost.start(run.resolve("game"), "localhost:25565");
    }

    static void keytool(Object... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        // keytool is taken from the running JVM's own bin directory, so it matches the JDK running
        // the tests rather than whatever is on the PATH.
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        for (int i = 0; i < args.length; i++) cmd[i + 1] = args[i].toString();
        // A non-zero exit fails boot, and with it every test in the class.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Waits up to 10 s for what the HTTP threads do. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 500 polls of 20 ms make the 10 s bound; the assert after the loop checks once more, so a
        // condition that never held fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    @Test @Order(1)
    void probeHelloSpawnArmThePhantom() throws Exception {
        assertFalse(host.client.method_1542());
        assertNull(host.client.method_1576());
        // The phantom driver is set on HTTP threads after the join, so it is polled for rather
        // than read once.
        until(() -> QuantumSyncClient.getPhantomDriver() != null);
        assertEquals(State.AVAILABLE, QuantumSyncClient.currentState());
        assertEquals("https://localhost", QuantumSyncClient.currentServerBase());
        // The bridge should have exactly one session; test 5 checks that the count is still one
        // after the bridge stops.
        session = bridge.sessions().get(0);
        assertEquals(host.player.method_5667(), session.owner);
        assertArrayEquals(new double[] {0.5, 64, 2}, session.position);
    }

    @Test @Order(2)
    void ticksAtTenASecondFollowThePlayer() throws Exception {
        host.input("/tp 10 64 10");
        int before = session.ticks.get();
        host.tick(20);
        // Twenty game ticks must give exactly ten bridge ticks, which is ten a second when the
        // game runs twenty ticks a second.
        until(() -> session.ticks.get() == before + 10);
        assertArrayEquals(new double[] {10, 64, 11.5}, session.position);
    }

    @Test @Order(3)
    void buildRunsOnThePhantomAndPlacesThroughTheBridge() throws Exception {
        // The intent goes straight to IntentDispatch with confidence 0.9, so no classification
        // runs first.
        IntentDispatch.handleSideEffect(new IntentResult(IntentType.COMMAND_ACTION, 0.9, "",
                Map.of("verb", "build", "item", "wall"), "test"), "build a wall");
        // One game tick at a time, with a short sleep, gives the HTTP threads time to report
        // placements; the loop stops after 400 ticks or at 21 placed blocks.
        for (int i = 0; i < 400 && session.placed.size() < 21; i++) {
            host.tick(1);
            Thread.sleep(5);
        }
        until(() -> session.placed.size() == 21);
        assertTrue(session.placed.stream().allMatch(b -> b.id().equals("minecraft:stone_bricks")));
    }

    @Test @Order(4)
    void quitSendsQuitAndResets() throws Exception {
        host.input("quit");
        until(() -> session.quit);
        assertEquals(State.DISCONNECTED, QuantumSyncClient.currentState());
        assertNull(QuantumSyncClient.getPhantom());
    }

    @Test @Order(5)
    void withNothingOnThePortTheProbeEndsUnavailable() throws Exception {
        bridge.stop();
        // Fires the join event by hand on every registered listener, so the client probes again
        // while nothing listens on the port.
        for (ClientPlayConnectionEvents.Join l : ClientPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(new class_634(), new PacketSender() { }, host.client);
        }
        until(() -> QuantumSyncClient.currentState() == State.UNAVAILABLE);
        // The failed probe must not have opened a second session.
        assertEquals(1, bridge.sessions().size());
    }
}
