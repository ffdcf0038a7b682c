package com.priviza.quantum.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared view of vanilla mob name sets, exposed at the data layer so that callers
 * can agree on what counts as hostile / peaceful / boss.
 *
 * <p>Names are lowercase vanilla mob names without the {@code minecraft:} prefix.
 * Boss-tier mobs are kept in their own set and are not reported by {@link #isHostile}.
 */
public final class MobCatalog {

    private MobCatalog() {}

    /** Hostile mobs. */
    public static final Set<String> HOSTILE_NAMES = unmod(
        "zombie", "skeleton", "creeper", "spider", "enderman",
        "witch", "blaze", "ghast", "phantom", "drowned", "pillager",
        "vindicator", "ravager", "slime", "magma cube", "hoglin",
        "piglin", "shulker", "guardian", "cave spider", "silverfish",
        "vex", "evoker", "husk", "stray", "zombie villager",
        "bogged", "breeze", "zoglin", "zombified piglin", "wither skeleton",
        "endermite", "piglin brute"
    );

    /** Peaceful / neutral mobs. */
    public static final Set<String> PEACEFUL_NAMES = unmod(
        "cow", "sheep", "pig", "chicken", "rabbit", "horse", "donkey",
        "mule", "llama", "cat", "ocelot", "wolf", "fox", "bee",
        "turtle", "panda", "axolotl", "frog", "allay", "camel",
        "sniffer", "armadillo", "parrot", "strider", "mooshroom",
        "villager", "wandering trader", "iron golem", "snow golem",
        "trader llama", "squid", "glow squid", "salmon", "cod",
        "pufferfish", "tropical fish", "tadpole", "bat"
    );

    /** Boss-tier mobs. */
    public static final Set<String> BOSS_NAMES = unmod(
        "warden", "wither", "ender dragon", "elder guardian"
    );

    /** Combined "any known mob" set. */
    public static final Set<String> ALL_NAMES;

    static {
        // Initial capacity is the sum of the three set sizes. A name present in more than one set
        // would be stored once, so the union can end up smaller than this.
        Set<String> all = new HashSet<>(HOSTILE_NAMES.size() + PEACEFUL_NAMES.size() + BOSS_NAMES.size());
        all.addAll(HOSTILE_NAMES);
        all.addAll(PEACEFUL_NAMES);
        all.addAll(BOSS_NAMES);
        // This static block must stay below the three set initializers. Static fields initialize
        // in textual order, and the sets would still be null if this block ran first.
        ALL_NAMES = Collections.unmodifiableSet(all);
    }

    /** Returns true if {@code lower} is in the hostile set. */
    public static boolean isHostile(String lower) {
        // Null yields false instead of an exception. The lookup is exact, so mixed-case names and
        // names carrying the minecraft: prefix never match.
        return lower != null && HOSTILE_NAMES.contains(lower);
    }

    public static boolean isPeaceful(String lower) {
        return lower != null && PEACEFUL_NAMES.contains(lower);
    }

    public static boolean isBoss(String lower) {
        return lower != null && BOSS_NAMES.contains(lower);
    }

    /** True if {@code lower} is any name in any of the catalog sets. */
    public static boolean isKnownMob(String lower) {
        return lower != null && ALL_NAMES.contains(lower);
    }

    private static Set<String> unmod(String... names) {
        // A capacity of twice the name count keeps the fill under the default 0.75 load factor,
        // e.g. 33 hostile names go into a set sized for 66. Duplicate arguments collapse silently.
        Set<String> s = new HashSet<>(names.length * 2);
        Collections.addAll(s, names);
        return Collections.unmodifiableSet(s);
    }
}
