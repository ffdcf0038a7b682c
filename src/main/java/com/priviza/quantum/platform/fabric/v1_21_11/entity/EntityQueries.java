package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.FusingCreeperHandle;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Target lookup queries — by-position mob search, ranged hostile scan, fusing-creeper scan,
 * entity-by-id re-resolution.
 *
 * <p>LOS queries use the {@code (start, end, ClipContext)} ctor with {@code COLLIDER} block mode
 * and {@code NONE} fluid mode.</p>
 */
final class EntityQueries {

    /** Radius cap for the nearest-mob and nearest-hostile scans. */
    private static final int MAX_RADIUS = 16;

    private EntityQueries() {}

    /**
     * Scans the level for living entities matching {@code mobId} (e.g. {@code "minecraft:cow"} or
     * {@code "cow"}) within {@code radius} blocks of {@code origin} and returns the nearest by
     * squared distance. {@code radius} is clamped to {@code 1..}{@link #MAX_RADIUS}.
     */
    static Optional<PlatformTarget> findNearestMob(
        class_1937 level, FabricCompanionEntity self,
        String mobId, Pos3d origin, int radius
    ) {
        if (origin == null || mobId == null || mobId.isBlank()) return Optional.empty();
        // Radius is clamped to 1..16; zero or negative requests still scan one block, larger ones
        // are capped.
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        class_1299<?> targetType = resolveEntityType(mobId);
        if (targetType == null) {
            // Couldn't resolve the id to a registered entity type; warn instead of
            // returning empty silently.
            QuantumLogger.warn(
                "ENTITY", "findNearestMob — couldn't resolve '" + mobId + "' to a registered EntityType");
            return Optional.empty();
        }
        if (level instanceof class_3218 serverLevel) {
            // The box is a cube of side 2r centred on origin, so its corners reach sqrt(3)*r;
            // unlike the hostile scans, this method applies no sphere filter, so corner hits can
            // win.
            class_238 box = class_238.method_30048(
                new class_243(origin.x(), origin.y(), origin.z()),
                r * 2.0, r * 2.0, r * 2.0);
            List<class_1309> hits = serverLevel.method_8390(
                class_1309.class, box,
                e -> e.method_5805() && e.method_5864() == targetType && !e.method_31481());
            if (hits.isEmpty()) return Optional.empty();
            class_1309 nearest = null;
            double best = Double.MAX_VALUE;
            double cx = origin.x(), cy = origin.y(), cz = origin.z();
            for (class_1309 e : hits) {
                // Skip the querying companion itself in case its type matches the mob id.
                if (self != null && e == self) continue;
                double dx = e.method_23317() - cx, dy = e.method_23318() - cy, dz = e.method_23321() - cz;
                double dsq = dx * dx + dy * dy + dz * dz;
                if (dsq < best) { best = dsq; nearest = e; }
            }
            // Reached when the only hit was the companion itself.
            if (nearest == null) return Optional.empty();
            QuantumLogger.info(
                "ENTITY", "findNearestMob '" + mobId + "' radius=" + r + " near " + origin
                + " → entityId=" + nearest.method_5628() + " distSq=" + String.format(Locale.ROOT, "%.2f", best));
            return Optional.of(new FabricLivingTarget(nearest));
        }
        QuantumLogger.warn(
            "ENTITY", "findNearestMob — no ServerLevel available");
        // Without a server level there is nothing to query; return empty.
        return Optional.empty();
    }

    /**
     * Same shape as {@link #findNearestMob} but matches any {@code Enemy}
     * category mob (zombie, skeleton, creeper, spider, etc.) within {@code radius} that the
     * companion has line of sight to.
     */
    static Optional<PlatformTarget> findNearestHostile(
        class_1937 level, FabricCompanionEntity self,
        Pos3d origin, int radius
    ) {
        if (origin == null) return Optional.empty();
        // Same 1..16 clamp as findNearestMob.
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        if (level instanceof class_3218 serverLevel) {
            class_238 box = class_238.method_30048(
                new class_243(origin.x(), origin.y(), origin.z()),
                r * 2.0, r * 2.0, r * 2.0);
            List<class_1309> hits = serverLevel.method_8390(
                class_1309.class, box,
                e -> e.method_5805() && !e.method_31481() && e instanceof class_1569);
            if (hits.isEmpty()) return Optional.empty();
            class_1309 nearest = null;
            double best = Double.MAX_VALUE;
            double cx = origin.x(), cy = origin.y(), cz = origin.z();
            // Radius filter: the AABB is a cube, so candidates in its corners can be up to
            // sqrt(3)*r away. Only keep those inside the sphere.
            double rSq = (double) r * r;
            // LOS predicate: cast a ray from companion eye to enemy eye and skip candidates
            // whose ray is blocked.
            int rejectedRadius = 0, rejectedLos = 0;
            for (class_1309 e : hits) {
                // Never return the companion itself.
                if (self != null && e == self) continue;
                double dx = e.method_23317() - cx, dy = e.method_23318() - cy, dz = e.method_23321() - cz;
                double dsq = dx * dx + dy * dy + dz * dz;
                // Cheap distance test runs before the ray cast so out-of-sphere candidates never
                // pay for a clip.
                if (dsq > rSq) { rejectedRadius++; continue; }
                // A null self makes the LOS test fail, so every candidate is rejected and the
                // result is empty.
                if (!hasLineOfSightToEntity(serverLevel, self, e)) { rejectedLos++; continue; }
                if (dsq < best) { best = dsq; nearest = e; }
            }
            if (nearest == null) {
                // Debug diagnostic showing why no hostile target was found within radius.
                if (rejectedRadius > 0 || rejectedLos > 0) {
                    // Logged only when candidates existed but were all filtered; an empty box or
                    // only self gives no log.
                    QuantumLogger.debug(
                        "ENTITY", "findNearestHostile radius=" + r + " near " + origin
                        + " — no candidates (rejected " + rejectedRadius
                        + " out-of-sphere, " + rejectedLos + " LOS-blocked)");
                }
                return Optional.empty();
            }
            return Optional.of(new FabricLivingTarget(nearest));
        }
        return Optional.empty();
    }

    /**
     * Returns ALL Enemy-category mobs within {@code radius} of {@code origin} that pass
     * line-of-sight, unsorted. Radius is clamped to {@code 1..32}.
     */
    static List<PlatformTarget> findAllHostilesInRadius(
        class_1937 level, FabricCompanionEntity self,
        Pos3d origin, int radius
    ) {
        if (origin == null) return List.of();
        // This scan allows up to 32 blocks, twice the nearest-hostile cap.
        int r = Math.max(1, Math.min(32, radius));
        if (level instanceof class_3218 serverLevel) {
            class_238 box = class_238.method_30048(
                new class_243(origin.x(), origin.y(), origin.z()),
                r * 2.0, r * 2.0, r * 2.0);
            List<class_1309> hits = serverLevel.method_8390(
                class_1309.class, box,
                e -> e.method_5805() && !e.method_31481() && e instanceof class_1569);
            if (hits.isEmpty()) return List.of();
            List<PlatformTarget> out = new ArrayList<>(hits.size());
            double cx = origin.x(), cy = origin.y(), cz = origin.z();
            double rSq = (double) r * r;
            for (class_1309 e : hits) {
                if (self != null && e == self) continue;
                double dx = e.method_23317() - cx, dy = e.method_23318() - cy, dz = e.method_23321() - cz;
                double dsq = dx * dx + dy * dy + dz * dz;
                if (dsq > rSq) continue;
                // With a null self no hostile passes, so the list is empty.
                if (!hasLineOfSightToEntity(serverLevel, self, e)) continue;
                out.add(new FabricLivingTarget(e));
            }
            return out;
        }
        return List.of();
    }

    /**
     * Scans for creepers currently in the fuse-ramp state within {@code radius} blocks of
     * {@code origin} (radius clamped to {@code 1..32}). Returns the strongest match by
     * (distance ASC, swellDir DESC). Line of sight is checked via {@code ClipContext} so
     * creepers behind a wall are ignored.
     */
    static Optional<FusingCreeperHandle> findFusingCreeper(
        class_1937 level, FabricCompanionEntity self,
        Pos3d origin, double radius
    ) {
        if (origin == null) return Optional.empty();
        // Radius is a double here and clamped to 1.0..32.0.
        double r = Math.max(1.0, Math.min(32.0, radius));
        if (level instanceof class_3218 serverLevel) {
            class_238 box = class_238.method_30048(
                new class_243(origin.x(), origin.y(), origin.z()),
                r * 2.0, r * 2.0, r * 2.0);
            List<class_1548> creepers = serverLevel.method_8390(
                class_1548.class, box,
                e -> e.method_5805() && !e.method_31481());
            if (creepers.isEmpty()) return Optional.empty();
            class_1548 bestFusing = null;
            int bestSwellDir = 0;
            double bestDsq = Double.MAX_VALUE;
            double cx = origin.x(), cy = origin.y(), cz = origin.z();
            double rSq = r * r;
            for (class_1548 c : creepers) {
                double dx = c.method_23317() - cx, dy = c.method_23318() - cy, dz = c.method_23321() - cz;
                double dsq = dx * dx + dy * dy + dz * dz;
                if (dsq > rSq) continue;
                int sd;
                // A creeper whose fuse-state read throws is skipped rather than aborting the whole
                // scan.
                try { sd = c.method_7007(); } catch (Throwable t) { continue; }
                // Only a positive value counts as fusing; zero or negative means idle or
                // un-swelling, so such creepers never become the result.
                if (sd <= 0) continue;
                // LOS is checked last, after the cheaper distance and fuse tests.
                if (!hasLineOfSightToEntity(serverLevel, self, c)) continue;
                // Pick the closest currently-fusing creeper; ties broken by higher
                // swellDir (more imminent detonation wins).
                if (dsq < bestDsq
                    || (dsq == bestDsq && sd > bestSwellDir)) {
                    bestFusing = c;
                    bestSwellDir = sd;
                    bestDsq = dsq;
                }
            }
            if (bestFusing == null) return Optional.empty();
            double distance = Math.sqrt(bestDsq);
            // Fuse ratio: closer = more imminent. Anything within half the radius is ≥0.5;
            // the floor is 0.3 and the ceiling 0.95.
            double proximityFrac = 1.0 - Math.min(1.0, distance / r);
            // Clamping keeps the reported fraction inside 0.3..0.95 whatever the distance.
            double fuseFraction = Math.max(0.3, Math.min(0.95, proximityFrac));
            return Optional.of(new FusingCreeperHandle(
                bestFusing.method_5628(), fuseFraction,
                new Pos3d(bestFusing.method_23317(), bestFusing.method_23318(), bestFusing.method_23321())));
        }
        return Optional.empty();
    }

    /**
     * LOS test using the {@code (start, end, ClipContext)} ctor, from the companion's eye
     * position to the target's eye position.
     *
     * <p>Returns true if the ray hits a MISS (no block in the way) — i.e. the companion can
     * see the target. Any block collision blocks the ray. Returns false if any argument is
     * null or the clip fails.</p>
     */
    private static boolean hasLineOfSightToEntity(
        class_3218 serverLevel, FabricCompanionEntity self,
        class_1309 target
    ) {
        if (self == null || target == null || serverLevel == null) return false;
        try {
            class_243 eye = self.method_33571();
            class_243 targetEye = target.method_33571();
            // COLLIDER block mode and NONE fluid mode: solid block shapes stop the ray while water
            // and lava do not; self is passed as the context entity.
            class_3959 ctx = new class_3959(
                eye, targetEye,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                self);
            class_3965 hit = serverLevel.method_17742(ctx);
            // Only a MISS result counts as visible; any block hit, even one just short of the
            // target, means blocked.
            return hit.method_17783() == class_239.class_240.field_1333;
        } catch (Throwable t) {
            // Any failure during the clip is treated as no line of sight, so the candidate is
            // skipped.
            return false;
        }
    }

    /**
     * Re-resolves an entity by its raw runtime id (no namespace, no UUID lookup), so moving
     * targets can be tracked across ticks.
     *
     * <p>Returns {@link Optional#empty()} if the id no longer resolves (entity despawned), the
     * entity is dead or removed, or it is not a living entity.</p>
     */
    static Optional<PlatformTarget> findTargetById(
        class_1937 level, int entityId
    ) {
        if (level instanceof class_3218 serverLevel) {
            try {
                // The id is the runtime numeric id, only meaningful within this level and session.
                class_1297 entity = serverLevel.method_8469(entityId);
                // Non-living entities with a matching id are reported as empty.
                if (entity instanceof class_1309 le) {
                    if (!le.method_5805() || le.method_31481()) return Optional.empty();
                    return Optional.of(new FabricLivingTarget(le));
                }
            } catch (Throwable ignored) {}
            return Optional.empty();
        }
        return Optional.empty();
    }

    // ----------------------------------------------------------------------
    // Helpers.
    // ----------------------------------------------------------------------

    /**
     * Resolves {@code "minecraft:cow"} or {@code "cow"} to an entity type.
     * Returns {@code null} if the id doesn't match a registered entity type.
     */
    private static class_1299<?> resolveEntityType(String mobId) {
        if (mobId == null || mobId.isBlank()) return null;
        // Normalising makes "Minecraft:Cow" and "cow" resolve the same way; spaces become
        // underscores so "cave spider" maps to "minecraft:cave_spider".
        String s = mobId.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
        // A bare name gets the minecraft namespace; any id already holding a colon is used as
        // given.
        if (!s.contains(":")) s = "minecraft:" + s;
        try {
            class_2960 id = class_2960.method_60654(s);
            class_1299<?> t = class_7923.field_41177.method_63535(id);
            if (t == null) return null;
            // The registry lookup returns its default entry for an unknown key (not null),
            // so explicitly check that the resolved entity type actually matches the id we
            // asked for; otherwise an unknown id would silently map to the default type.
            class_2960 resolved = class_7923.field_41177.method_10221(t);
            // Comparing the resolved key with the requested one is what turns an unknown id into
            // null instead of the registry's fallback type.
            if (resolved == null || !resolved.equals(id)) return null;
            return t;
        } catch (Throwable ignored) {}
        return null;
    }

}
