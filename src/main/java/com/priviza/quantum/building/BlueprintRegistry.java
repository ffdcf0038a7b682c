/*
 * Builds one static name-to-blueprint table when the class is first used and answers name lookups
 * from it. Loading runs in three stages: each canonical name is loaded from the classpath and kept
 * only when the loader returns non-null, then alias keys are pointed at loaded canonical
 * blueprints, then override keys are repointed at upgraded variants. Lookups normalise the
 * requested name and fall back to a substring match, and the counters record what each stage
 * added.
 */
package com.priviza.quantum.building;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BlueprintRegistry {

    private static final String[] BLUEPRINT_NAMES = {
        "animal_pen", "wall", "watchtower", "bridge", "dock", "market_stall",
        "farm", "garden", "barn", "storage_room", "storage_hall", "cottage",
        "house_2", "house_3", "starter_base", "blacksmith", "library", "kitchen",
        "workshop", "fishing_hut", "enchanting_room", "brewing_lab", "chapel",
        "guard_tower", "lookout_post", "tall_tower", "castle", "mine_entrance",
        "mine_entrance_upgraded", "underground_bunker", "stable", "stable_v2",
        "barn_upgraded", "greenhouse_orig", "greenhouse_upgraded", "mob_trap",
        "nether_portal"
    };

    private static final Map<String, String> ALIASES = Map.ofEntries(
        Map.entry("mine",            "mine_entrance"),
        Map.entry("pier",            "dock"),
        Map.entry("market",          "market_stall"),
        Map.entry("stall",           "market_stall"),
        Map.entry("pen",             "animal_pen"),
        Map.entry("defensive_wall",  "wall"),
        Map.entry("tower",           "watchtower"),
        Map.entry("storage",         "storage_room"),
        Map.entry("lookout",         "lookout_post"),
        Map.entry("church",          "chapel"),
        Map.entry("stables",         "stable"),
        Map.entry("bunker",          "underground_bunker"),
        Map.entry("greenhouse",      "greenhouse_upgraded")
    );

    // Applied after aliases, so these keys end up pointing at the upgraded variants.
    private static final Map<String, String> OVERRIDES = Map.of(
        "mine_entrance", "mine_entrance_upgraded",
        "barn",          "barn_upgraded",
        "tower",         "tall_tower",
        "greenhouse",    "greenhouse_upgraded",
        "stable",        "stable_v2"
    );

    private static final Map<String, Blueprint> BLUEPRINTS = new LinkedHashMap<>();
    /**
     * These initialisers sit above the static block and so run before it, in textual order;
     * declared below it, the explicit zero would wipe the counts loadAll has just set.
     */
    private static int loadedCount  = 0;
    private static int aliasCount    = 0;
    private static int overrideCount = 0;

    static { loadAll(); }

    private BlueprintRegistry() {}

    private static void loadAll() {
        for (String name : BLUEPRINT_NAMES) {
            Blueprint bp = SchematicLoader.loadFromClasspath(name);
            if (bp != null) {
                BLUEPRINTS.put(name, bp);
                loadedCount++;
            }
        }
        // An alias copies the blueprint held at this moment, so an alias of a name overridden
        // later keeps the old variant: when both load, "mine" resolves to mine_entrance, not
        // mine_entrance_upgraded, and "stables" to stable, not stable_v2.
        for (var e : ALIASES.entrySet()) {
            Blueprint target = BLUEPRINTS.get(e.getValue());
            if (target != null) {
                BLUEPRINTS.put(e.getKey(), target);
                aliasCount++;
            }
        }
        for (var e : OVERRIDES.entrySet()) {
            Blueprint upgraded = BLUEPRINTS.get(e.getValue());
            if (upgraded != null) {
                BLUEPRINTS.put(e.getKey(), upgraded);
                overrideCount++;
            }
        }
    }

    public static Blueprint findBlueprint(String name) {
        // Returning here matters: an empty string would otherwise match every key in the substring
        // fallback.
        if (name == null || name.isEmpty()) return null;
        String lower = name.toLowerCase()
                .replace(" ", "_").replace("-", "_");

        // On a miss the scans below run in table order, canonical names first, so the first key
        // containing the name wins: "house" returns house_2, which precedes greenhouse_orig.
        if (BLUEPRINTS.containsKey(lower)) return BLUEPRINTS.get(lower);

        for (var e : BLUEPRINTS.entrySet())
            if (e.getKey().equals(lower)) return e.getValue();

        // Fall back to the first key containing the requested name.
        for (var e : BLUEPRINTS.entrySet())
            if (e.getKey().contains(lower)) return e.getValue();

        return null;
    }

    public static int loadedCount() { return loadedCount; }
    public static int aliasCount()   { return aliasCount; }
    public static int overrideCount(){ return overrideCount; }
    public static int lookupKeyCount(){ return BLUEPRINTS.size(); }

    public static java.util.Set<String> canonicalNames() {
        java.util.Set<String> canon = new java.util.LinkedHashSet<>();
        for (String n : BLUEPRINT_NAMES) if (BLUEPRINTS.containsKey(n)) canon.add(n);
        return java.util.Collections.unmodifiableSet(canon);
    }

    /**
     * The array length, so expectedCount minus loadedCount is how many names the loader returned
     * null for.
     */
    public static int expectedCount() { return BLUEPRINT_NAMES.length; }
}
