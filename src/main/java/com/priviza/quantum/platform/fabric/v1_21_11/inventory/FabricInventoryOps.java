package com.priviza.quantum.platform.fabric.v1_21_11.inventory;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.data.ItemAliases;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Fabric-side item-name resolution that still needs MC types (identifier
 * construction, item registry lookup). The result strings are
 * MC-version-specific (e.g. {@code "minecraft:diamond_sword"}) and callers
 * should treat them as opaque tokens.
 *
 * <p><b>Resolution rules</b>:
 * <ol>
 *   <li>Normalize {@code input} (lowercase + spaces→underscores) so an
 *       input like {@code "raw beef"} resolves to {@code "raw_beef"}.</li>
 *   <li>Query {@link ItemAliases#tryResolveAlias(String)}.</li>
 *   <li>If an alias is found, strip a {@code "minecraft:"} prefix; the
 *       prefix is added back when the identifier is built.</li>
 *   <li>If no alias, use the normalized input as the path.</li>
 *   <li>Build the identifier from {@code "minecraft:" + path}.</li>
 *   <li>If the identifier is malformed → log a warning and return
 *       {@code null}.</li>
 *   <li>If the identifier is valid but NOT in the item registry → return
 *       {@code null}. Distinguishes "valid format, nonexistent item"
 *       (e.g. a typo reaching {@code minecraft:g}) from "malformed
 *       format."</li>
 *   <li>Otherwise return {@code id.toString()} (canonical form with
 *       namespace prefix).</li>
 * </ol>
 */
public final class FabricInventoryOps {

    private FabricInventoryOps() {}

    /**
     * Resolve a friendly item name to its canonical
     * {@code "<namespace>:<path>"} form.
     * Returns {@code null} when:
     * <ul>
     *   <li>{@code input} is null or blank</li>
     *   <li>the path is malformed (no valid identifier can be
     *       constructed)</li>
     *   <li>the identifier doesn't correspond to a registered item</li>
     * </ul>
     *
     * @param input friendly item name
     *              (e.g. {@code "diamond"}, {@code "raw beef"},
     *              {@code "iron ingot"})
     * @return canonical item ID or {@code null} if unresolvable
     */
    public static String resolveItemName(String input) {
        if (input == null || input.isBlank()) return null;
        // Normalize: "raw beef" -> "raw_beef"; used when no alias matches.
        String normalized = input.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
        // The alias lookup receives the raw input, not the normalized form; only the fallback path
        // uses the normalized string.
        String aliased = ItemAliases.tryResolveAlias(input);
        String path;
        if (aliased != null && aliased.startsWith("minecraft:")) {
            // Strip the registry prefix; it is added back when the
            // identifier is built below.
            path = aliased.substring("minecraft:".length());
        } else if (aliased != null) {
            // An alias without the "minecraft:" prefix is used as the path as is, so the
            // identifier still gets the minecraft namespace.
            path = aliased;
        } else {
            path = normalized;
        }

        // A malformed path makes the identifier factory throw; treat that
        // as "cannot resolve."
        class_2960 id;
        try {
            // The namespace is always "minecraft", so an alias naming another namespace becomes
            // part of the path and fails or misses the registry.
            id = class_2960.method_60654("minecraft:" + path);
        } catch (Throwable t) {
            QuantumLogger.warn("INVENTORY_OPS",
                    "resolveItemName malformed path '" + path + "' for input='" + input + "': "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
        // A well-formed identifier may still name no item (e.g. a typo);
        // only trust resolution if the item registry also knows it.
        if (!class_7923.field_41178.method_10250(id)) {
            return null;
        }
        // Returns the identifier's string form, e.g. input "Raw Beef" with no alias gives
        // "minecraft:raw_beef".
        return id.toString();
    }
}
