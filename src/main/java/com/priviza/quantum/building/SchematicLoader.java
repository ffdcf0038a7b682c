package com.priviza.quantum.building;

import com.priviza.quantum.core.QuantumLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Classpath-resource loader for Quantum's default blueprint templates.
 *
 * <p>Each JSON file lives at {@code /assets/quantum/blueprints/<name>.json}
 * in the jar. Format:
 *
 * <pre>{@code
 * {
 *   "name": "wooden_shack",
 *   "description": "Basic wooden shack",
 *   "size": [6, 4, 6],
 *   "palette": ["minecraft:air", "minecraft:oak_planks", ...],
 *   "blocks": [[x, y, z, paletteIndex], ...]
 * }
 * }</pre>
 *
 * <p>Blocks whose palette resolves to {@code minecraft:air} (or any other
 * vanilla air variant) are filtered at load.
 *
 * <p>Resources that don't exist or fail to parse are logged via
 * {@link QuantumLogger#warn}; {@link #loadFromClasspath} returns
 * {@code null} and the caller simply doesn't register that blueprint.
 * This is a fail-soft contract — a missing/typo'd JSON must never abort
 * the other builds.
 */
public final class SchematicLoader {

    /**
     * Block ids treated as "air" by the loader. Stripped from every blueprint
     * at load.
     */
    private static final Set<String> AIR_BLOCKS = Set.of(
            "minecraft:air",
            "minecraft:cave_air",
            "minecraft:void_air",
            "minecraft:structure_void");

    /**
     * @param shortName bare blueprint name without extension (e.g. {@code "wooden_shack"})
     * @return the parsed {@link Blueprint}, or {@code null} when the resource is
     *         missing / unreadable / structurally invalid
     */
    public static Blueprint loadFromClasspath(String shortName) {
        // A null or empty name is rejected before any lookup; an empty name would otherwise build
        // a path ending in "/.json".
        if (shortName == null || shortName.isEmpty()) return null;
        String resourcePath = RESOURCE_PREFIX + shortName + ".json";
        // The leading slash in RESOURCE_PREFIX makes the path absolute on the classpath, so the
        // package of this class does not prefix it.
        try (InputStream in = SchematicLoader.class.getResourceAsStream(resourcePath)) {
            // A missing resource comes back as null rather than an exception, so it is logged here
            // and never reaches the catch below.
            if (in == null) {
                QuantumLogger.warn("BUILDING_JSON",
                        "Could not locate resource " + resourcePath
                                + " — blueprint '" + shortName + "' will be absent from registry");
                return null;
            }
            String raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return parseJson(raw, shortName);
        } catch (Exception e) {
            QuantumLogger.warn("BUILDING_JSON",
                    "Failed to load " + resourcePath + " — "
                            + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Parse a blueprint JSON string into a Blueprint, or {@code null} when
     * it is structurally invalid.
     */
    static Blueprint parseJson(String raw, String fallbackName) {
        try {
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
            // A file without "name" falls back to the resource short name, e.g. "wooden_shack".
            String name = root.has("name") ? root.get("name").getAsString() : fallbackName;
            String description = root.has("description") ? root.get("description").getAsString() : "";

            int sizeX = 0, sizeY = 0, sizeZ = 0;
            if (root.has("size")) {
                JsonArray sizeArr = root.getAsJsonArray("size");
                // A size array shorter than three leaves all dimensions at zero, which the check
                // below rejects.
                if (sizeArr.size() >= 3) {
                    sizeX = sizeArr.get(0).getAsInt();
                    sizeY = sizeArr.get(1).getAsInt();
                    sizeZ = sizeArr.get(2).getAsInt();
                }
            }
            // Every dimension must be at least 1; a missing or short "size" lands here too.
            if (sizeX < 1 || sizeY < 1 || sizeZ < 1) {
                QuantumLogger.warn("BUILDING_JSON",
                        "Blueprint '" + fallbackName + "' has invalid size "
                                + sizeX + "x" + sizeY + "x" + sizeZ + " — skipping");
                return null;
            }

            String[] palette;
            if (root.has("palette")) {
                JsonArray palArr = root.getAsJsonArray("palette");
                palette = new String[palArr.size()];
                for (int i = 0; i < palArr.size(); i++) {
                    palette[i] = palArr.get(i).getAsString();
                }
            } else {
                palette = new String[0];
            }
            // An empty palette would make every block index out of range, so the blueprint is
            // rejected up front.
            if (palette.length == 0) {
                QuantumLogger.warn("BUILDING_JSON",
                        "Blueprint '" + fallbackName + "' has empty palette — skipping");
                return null;
            }

            List<BlockPlacement> blocks = new ArrayList<>();
            if (root.has("blocks")) {
                JsonArray blockArr = root.getAsJsonArray("blocks");
                for (int i = 0; i < blockArr.size(); i++) {
                    JsonArray b = blockArr.get(i).getAsJsonArray();
                    // Entries with fewer than four numbers are skipped one by one instead of
                    // failing the whole file; extra elements past the fourth are ignored.
                    if (b.size() < 4) continue;
                    int x = b.get(0).getAsInt();
                    int y = b.get(1).getAsInt();
                    int z = b.get(2).getAsInt();
                    int idx = b.get(3).getAsInt();
                    // Out-of-range palette indices are dropped silently, e.g. index 5 with a
                    // 5-entry palette.
                    if (idx < 0 || idx >= palette.length) continue;
                    String blockId = palette[idx];
                    if (AIR_BLOCKS.contains(blockId)) continue; // strip air
                    blocks.add(new BlockPlacement(x, y, z, blockId));
                }
            }
            // This check runs after air stripping, so a file whose blocks are all air variants is
            // rejected as empty.
            if (blocks.isEmpty()) {
                QuantumLogger.warn("BUILDING_JSON",
                        "Blueprint '" + fallbackName + "' had zero non-air blocks — skipping");
                return null;
            }

            // Placements are handed over in the order given by Blueprint.sortForBuild, not file
            // order.
            return new Blueprint(name, description, sizeX, sizeY, sizeZ, Blueprint.sortForBuild(blocks));
        } catch (Exception e) {
            QuantumLogger.warn("BUILDING_JSON",
                    "Parse error in '" + fallbackName + "' — "
                            + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    private SchematicLoader() {}

    /** Classpath directory the blueprint JSON files are read from. */
    static final String RESOURCE_PREFIX = "/assets/quantum/blueprints/";
}
