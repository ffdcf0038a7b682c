// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Map<class_2338, class_2586> blockEntities = new ConcurrentHashMap<>();

    /** Stand-in: the flat overworld of this server. */
    public class_3218(MinecraftServer server) { this.server = server; }
    /** Stand-in: one server tick of this world (entities, block entities), then removed entities are dropped. */
    public void tick() {
        for (class_1297 e : entities) if (!e.method_31481()) e.method_5773();
        for (class_2586 be : blockEntities.values()) be.tick();
        entities.removeIf(class_1297::method_31481);
    }
    /** Stand-in: saves every living entity but the players (their type, position and own save data) to the file. */
    public void save(java.nio.file.Path file) throws java.io.IOException {
        class_2499 list = new class_2499();
        for (class_1297 e : entities) {
            if (!(e instanceof class_1309) || e instanceof class_1657 || !e.method_5805()) continue;
            class_2487 tag = new class_2487();
            e.save(new class_11372(tag));
            list.add(tag);
        }
        class_2487 root = new class_2487();
        root.method_10566("Entities", list);
        java.nio.file.Files.createDirectories(file.toAbsolutePath().getParent());
        class_2507.method_30614(root, file);
    }
    /** Stand-in: adds the entities a save() wrote to the file, if it exists. */
    public void load(java.nio.file.Path file) throws java.io.IOException {
        if (!java.nio.file.Files.exists(file)) return;
        for (class_2520 tag : class_2507.method_30613(file, class_2505.method_53898()).method_68569("Entities")) {
            class_1297 e = class_1297.load(this, new class_11368((class_2487) tag));
            if (e != null) method_8649(e);
        }
    }
    public boolean method_8477(class_2338 pos) { return method_22340(pos); }
    /** A new block replaces the block entity; the same block with other properties keeps it. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (!method_22340(pos)) return false;
        if (method_8320(pos).method_26204() != state.method_26204()) {
            class_2586 be = state.method_26204().createBlockEntity();
            if (be == null) {
                blockEntities.remove(pos);
            } else {
                be.world = this;
                be.pos = pos;
                blockEntities.put(pos, be);
            }
        }
        setState(pos, state);
        return true;
    }
    /**
     * Minecraft's breakBlock also plays the break particles and sound for nearby players and emits
     * a game event; this stub only drops the items and sets air.
     */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (drop) {
            class_1799 tool = breaker instanceof class_1309 living ? living.method_6047() : class_1799.field_8037;
            for (class_1799 stack : class_2248.method_9609(state, this, pos, method_8321(pos), breaker, tool)) {
                class_1542 item = new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, stack);
                item.method_6988();
                method_8649(item);
            }
        }
        return method_8501(pos, class_2246.field_10124.method_9564());
    }
    public boolean method_22352(class_2338 pos, boolean drop) { return method_8651(pos, drop, null); }
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }
    /**
     * Empty in this stub, whereas Minecraft's server world sends the block change to the clients
     * watching that chunk.
     */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { }
    /**
     * Empty in this stub, whereas Minecraft sends the status byte to the players tracking the
     * entity.
     */
    public void method_8421(class_1297 entity, byte status) { }
    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) if (type.isInstance(e) && box.intersects(e) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            T t = filter.cast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }
    public int method_31600() { return top(); }
    /** Walks the segment in eighth-block steps; the first solid block is the hit, otherwise a MISS. */
    public class_3965 method_17742(class_3959 context) {
        // Minecraft's raycast visits every block the segment crosses and tests block shapes; this
        // stub samples points an eighth of a block apart, so a segment that only clips a block's
        // corner can pass it unhit.
        class_243 a = context.from, b = context.to;
        double dx = b.field_1352 - a.field_1352, dy = b.field_1351 - a.field_1351, dz = b.field_1350 - a.field_1350;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 8);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            class_2338 pos = class_2338.method_49637(a.field_1352 + dx * t, a.field_1351 + dy * t, a.field_1350 + dz * t);
            if (method_8320(pos).method_26225()) return new class_3965(class_239.class_240.field_1332, pos);
        }
        return new class_3965(class_239.class_240.field_1333, class_2338.method_49637(b.field_1352, b.field_1351, b.field_1350));
    }
    public MinecraftServer method_8503() { return server; }
}
