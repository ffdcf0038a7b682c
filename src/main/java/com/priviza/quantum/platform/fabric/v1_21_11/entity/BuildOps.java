package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.platform.fabric.v1_21_11.data.BlockCatalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Static build helpers for {@link FabricCompanionEntity}: block lookups,
 * block-state property parsing, and server-level placements including the
 * partner halves of beds and doors.
 *
 * <p>All methods are package-private (or private) + static. No state — every
 * invocation passes its own args.
 */
final class BuildOps {

    private BuildOps() {}

    /**
     * Returns the registry id of the block at {@code at} (e.g.
     * {@code "minecraft:grass_block"}). Null args and unloaded chunks map
     * to {@code "minecraft:air"}.
     */
    static String getBlockId(class_1937 lvl, Pos3d at) {
        // Null args and unloaded chunks read as air so callers treat the cell as empty.
        if (lvl == null || at == null) return "minecraft:air";
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        // Checked first so the lookup never reaches a chunk that isn't loaded.
        if (!lvl.method_22340(pos)) return "minecraft:air";
        class_2248 b = lvl.method_8320(pos).method_26204();
        class_2960 id = class_7923.field_41175.method_10221(b);
        return id == null ? "minecraft:air" : id.toString();
    }

    /** Returns {@code true} when the block at {@code at} is air.
     * Null args and unloaded chunks return {@code false}.
     */
    static boolean isAir(class_1937 lvl, Pos3d at) {
        // Unlike getBlockId, an unknown cell answers false here, so callers won't build into it.
        if (lvl == null || at == null) return false;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        if (!lvl.method_22340(pos)) return false;
        return lvl.method_8320(pos).method_26215();
    }

    /**
     * Returns {@code true} when the block at {@code at} is air or a
     * replaceable state. Null args and unloaded chunks return {@code false}.
     */
    static boolean isReplaceable(class_1937 lvl, Pos3d at) {
        if (lvl == null || at == null) return false;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        if (!lvl.method_22340(pos)) return false;
        net.minecraft.class_2680 s = lvl.method_8320(pos);
        // True for air, or for a state the game itself allows to be replaced.
        return s.method_26215() || s.method_45474();
    }

    /**
     * Natural-only predicate. Delegates to
     * {@link BlockCatalog#isNaturalReplaceable} for the block at {@code at}.
     * Null args and unloaded chunks return {@code false}.
     */
    static boolean isNaturalReplaceable(class_1937 lvl, Pos3d at) {
        if (lvl == null || at == null) return false;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        if (!lvl.method_22340(pos)) return false;
        net.minecraft.class_2680 s = lvl.method_8320(pos);
        return BlockCatalog.isNaturalReplaceable(s.method_26204());
    }

    /**
     * Server-side block placement for build tasks. Resolves {@code blockId}
     * via the block registry, optionally applying block-state properties
     * appended as a {@code [k=v,k2=v2]} suffix.
     *
     * <p>Unknown ids are logged and return false instead of crashing.
     */
    static boolean tryPlaceBuildBlock(PlatformEntity me, Pos3d target, String blockId, boolean creative) {
        // Bails out early on any missing input; this is a silent false with no log line.
        if (me == null || target == null || blockId == null || blockId.isEmpty()) return false;
        FabricCompanionEntity ent = (me instanceof FabricCompanionEntity fce) ? fce : null;
        // Only the Fabric companion entity can place blocks; any other PlatformEntity gets false.
        if (ent == null) return false;
        net.minecraft.class_3218 sl = currentServerLevel(ent);
        // No integrated server (a remote server, or no client) means nothing can be placed.
        if (sl == null) return false;

        // Split the optional [k=v,k2=v2] suffix off the block id.
        ParsedBlockId parsed = parseBlockIdWithState(blockId);

        net.minecraft.class_2248 block;
        // Throwable is caught so a malformed id string gets logged and returns false instead of
        // ending the tick.
        try {
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60654(parsed.canonicalId);
            // Checking containsKey first keeps the registry's default block from being used for an
            // unknown id.
            if (!net.minecraft.class_7923.field_41175.method_10250(id)) {
                QuantumLogger.info("BUILD_PLACE", "unknown blockId='" + blockId + "' — skipping target=" + target);
                return false;
            }
            block = net.minecraft.class_7923.field_41175.method_63535(id);
        } catch (Throwable t) {
            QuantumLogger.warn("BUILD_PLACE", "blockId resolution failed for '" + blockId + "': " + t.getMessage());
            return false;
        }

        // Default state + each parsed property. Unknown keys or invalid
        // values leave the state unchanged for that property.
        net.minecraft.class_2680 placeState = block.method_9564();
        // Properties are applied in blueprint order; a later duplicate key has already overwritten
        // the earlier one in the parsed map.
        for (Map.Entry<String, String> e : parsed.properties.entrySet()) {
            placeState = applyProperty(placeState, block, e.getKey(), e.getValue());
        }

        net.minecraft.class_2338 pos = net.minecraft.class_2338.method_49637(target.x(), target.y(), target.z());
        if (!sl.method_22340(pos)) {
            QuantumLogger.info("BUILD_PLACE", "skip target=" + pos.method_23854() + " — chunk not loaded");
            return false;
        }
        net.minecraft.class_2680 existing = sl.method_8320(pos);
        // A matching block type counts as success even when its state differs, so retries don't
        // fight over facing.
        if (existing.method_26204() == block) return true; // already placed — idempotent
        // Only place over air or natural blocks; anything else is preserved.
        if (!existing.method_26215() && !BlockCatalog.isNaturalReplaceable(existing.method_26204())) {
            QuantumLogger.info("BUILD_PLACE", "skip target=" + pos.method_23854()
                + " — non-natural block " + net.minecraft.class_7923.field_41175.method_10221(existing.method_26204())
                + " present (player decor preserved)");
            return false;
        }

        // Neighbour directions whose facing side is sturdy enough to support an attached block.
        List<net.minecraft.class_2350> sturdyDirections = new ArrayList<>(6);
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.values()) {
            net.minecraft.class_2338 np = pos.method_10093(d);
            net.minecraft.class_2680 ns = sl.method_8320(np);
            // A side counts only if the neighbour isn't air and its face toward this cell is
            // sturdy.
            if (!ns.method_26215() && ns.method_26206(sl, np, d.method_10153())) {
                sturdyDirections.add(d);
            }
        }

        // canSurvive preflight. When the blueprint didn't specify `facing`
        // and the block has a FACING property, try facing away from each
        // sturdy neighbour until the state survives. Otherwise skip.
        if (!placeState.method_26184(sl, pos)) {
            boolean rescued = false;
            // A facing given in the blueprint is never overridden.
            if (!parsed.properties.containsKey("facing")
                && block.method_9595().method_11663("facing") != null) {
                for (net.minecraft.class_2350 d : sturdyDirections) {
                    net.minecraft.class_2350 wantedFacing = d.method_10153();
                    net.minecraft.class_2680 attempt =
                        applyProperty(placeState, block, "facing", wantedFacing.method_15434());
                    // An unchanged state means the property rejected this value, so it isn't worth
                    // testing.
                    if (attempt == placeState) continue;
                    if (attempt.method_26184(sl, pos)) {
                        placeState = attempt;
                        rescued = true;
                        QuantumLogger.info("BUILD_PLACE", "auto-facing " + parsed.canonicalId
                            + " at " + pos.method_23854()
                            + " → facing=" + wantedFacing.method_15434()
                            + " (support=" + d.method_15434() + " wall)");
                        break;
                    }
                }
            }
            if (!rescued) {
                QuantumLogger.info("BUILD_PLACE", "skip target=" + pos.method_23854()
                    + " — placeState.canSurvive=false for " + blockId
                    + (parsed.properties.containsKey("facing")
                        ? " (blueprint specified facing — no rescue)"
                        : " (no FACING property or no sturdy face matched)"));
                return false;
            }
        }

        // Placement is refused outside creative, after all the checks above, so survival gets no
        // free blocks.
        if (!creative) {
            // Survival placement is refused rather than placing without consuming items.
            QuantumLogger.info("BUILD_PLACE", "skip target=" + pos.method_23854()
                + " — survival mode (Quantum-inventory consume) not yet implemented; blockId=" + blockId);
            return false;
        }

        // False from the level means nothing changed; the partner half is not attempted.
        if (!sl.method_8501(pos, placeState)) {
            QuantumLogger.info("BUILD_PLACE", "skip target=" + pos.method_23854() + " — setBlockAndUpdate returned false");
            return false;
        }
        // setBlockAndUpdate places ONE block; beds and doors need their
        // partner half placed by hand.
        if (block instanceof net.minecraft.class_2244) {
            placeBedPartner(sl, pos, placeState);
        } else if (block instanceof net.minecraft.class_2323) {
            placeDoorUpperHalf(sl, pos, placeState);
        }
        return true;
    }

    /**
     * Sets the placed bed to its foot part and places the head part in the
     * bed's facing direction. Best-effort: if the head cell holds a
     * non-natural, non-replaceable block, the head is left unplaced.
     */
    private static void placeBedPartner(net.minecraft.class_3218 sl, net.minecraft.class_2338 footPos, net.minecraft.class_2680 footState) {
        try {
            // Foot part is forced whatever the blueprint said, and the head goes one cell along
            // the bed's facing.
            net.minecraft.class_2680 foot = footState.method_11657(
                net.minecraft.class_2244.field_9967, net.minecraft.class_2742.field_12557);
            sl.method_8501(footPos, foot);
            net.minecraft.class_2350 facing = foot.method_11654(net.minecraft.class_2244.field_11177);
            net.minecraft.class_2338 headPos = footPos.method_10093(facing);
            net.minecraft.class_2680 existing = sl.method_8320(headPos);
            // Head is placed over air, replaceable or natural blocks only; otherwise the foot
            // stays alone.
            if (!existing.method_26215() && !existing.method_45474()
                && !BlockCatalog.isNaturalReplaceable(existing.method_26204())) {
                QuantumLogger.info("BUILD_PLACE", "bed-pair: head target " + headPos.method_23854()
                    + " blocked by " + net.minecraft.class_7923.field_41175.method_10221(existing.method_26204())
                    + " — foot placed but bed will visually break");
                return;
            }
            net.minecraft.class_2680 head = foot.method_11657(
                net.minecraft.class_2244.field_9967, net.minecraft.class_2742.field_12560);
            sl.method_8501(headPos, head);
        } catch (Throwable t) {
            QuantumLogger.warn("BUILD_PLACE", "bed-pair: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Sets the placed door to its lower half and places the upper half
     * (same state otherwise) directly above. Best-effort: if the upper cell
     * is blocked the door is left half-placed rather than crashing.
     */
    private static void placeDoorUpperHalf(net.minecraft.class_3218 sl, net.minecraft.class_2338 lowerPos, net.minecraft.class_2680 lowerState) {
        try {
            // Lower half is forced, and the upper copies every other property from it, so hinge
            // and facing match.
            net.minecraft.class_2680 lower = lowerState.method_11657(net.minecraft.class_2323.field_10946, net.minecraft.class_2756.field_12607);
            sl.method_8501(lowerPos, lower);
            net.minecraft.class_2338 upperPos = lowerPos.method_10084();
            net.minecraft.class_2680 existing = sl.method_8320(upperPos);
            // Same overwrite rule as the bed head: air, replaceable or natural only.
            if (!existing.method_26215() && !existing.method_45474()
                && !BlockCatalog.isNaturalReplaceable(existing.method_26204())) {
                QuantumLogger.info("BUILD_PLACE", "door-pair: upper target " + upperPos.method_23854()
                    + " blocked by " + net.minecraft.class_7923.field_41175.method_10221(existing.method_26204())
                    + " — lower placed but door will visually break");
                return;
            }
            net.minecraft.class_2680 upper = lower.method_11657(net.minecraft.class_2323.field_10946, net.minecraft.class_2756.field_12609);
            sl.method_8501(upperPos, upper);
        } catch (Throwable t) {
            QuantumLogger.warn("BUILD_PLACE", "door-pair: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** The integrated server's level of the companion's dimension, or null when there is no
     * client instance or no integrated server. */
    private static net.minecraft.class_3218 currentServerLevel(FabricCompanionEntity ent) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) return null;
        net.minecraft.server.MinecraftServer server = mc.method_1576();
        if (server == null) return null;
        // The companion's own dimension, so a build in the Nether or End places there.
        return server.method_3847(ent.method_73183().method_27983());
    }

    /**
     * A blockId string like {@code "minecraft:trapdoor[open=true,half=top]"}
     * split into a canonical id + property map.
     */
    private record ParsedBlockId(String canonicalId, Map<String, String> properties) {}

    /**
     * Example: "minecraft:oak_stairs[facing=north, half=top]" gives id "minecraft:oak_stairs" and
     * {facing=north, half=top}.
     */
    static ParsedBlockId parseBlockIdWithState(String raw) {
        if (raw == null || raw.isEmpty()) return new ParsedBlockId("", Map.of());
        int bracket = raw.indexOf('[');
        // With no '[' the whole string is the id, with no properties.
        if (bracket < 0) return new ParsedBlockId(raw, Map.of());
        String canonical = raw.substring(0, bracket);
        // Uses the last ']', so text after it is dropped; a missing ']' keeps the id but drops
        // every property.
        int closeBracket = raw.lastIndexOf(']');
        if (closeBracket <= bracket) return new ParsedBlockId(canonical, Map.of());
        String body = raw.substring(bracket + 1, closeBracket).trim();
        if (body.isEmpty()) return new ParsedBlockId(canonical, Map.of());
        Map<String, String> props = new LinkedHashMap<>();
        for (String pair : body.split(",")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or a leading '=' are skipped; "a=b=c" gives key "a" and value
            // "b=c".
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (key.isEmpty() || value.isEmpty()) continue;
            props.put(key, value);
        }
        return new ParsedBlockId(canonical, props);
    }

    /**
     * Applies one property given as string key + value through the block's
     * state definition, using raw types since the property's value type is
     * only known at runtime. Returns the state unchanged when the key isn't
     * a property of the block or the value is invalid.
     */
    static net.minecraft.class_2680 applyProperty(
        net.minecraft.class_2680 state, net.minecraft.class_2248 block, String key, String value
    ) {
        // Key names are case-sensitive; an unknown key is ignored rather than reported.
        net.minecraft.class_2769 prop = block.method_9595().method_11663(key);
        if (prop == null) return state;
        java.util.Optional parsed = prop.method_11900(value);
        if (parsed.isEmpty()) return state;
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            net.minecraft.class_2680 next = state.method_11657(prop, (Comparable) parsed.get());
            return next;
        } catch (Throwable t) {
            return state;
        }
    }
}
