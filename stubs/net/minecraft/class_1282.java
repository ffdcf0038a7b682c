// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 direct, attacker;

    /** Stand-in: a damage source named like the game's message ids ("mob", "fall", "arrow"...), with the entity that hit and the one that caused it (null when none). */
    public class_1282(String name, class_1297 direct, class_1297 attacker) {
        this.name = name;
        this.direct = direct;
        this.attacker = attacker;
    }
    public class_1297 method_5529() { return attacker; }
    public class_1297 method_5526() { return direct; }
    public class_243 method_5510() { return direct == null ? null : direct.method_73189(); }
    /** Only sources without an entity (falls) are in the shield-cannot-block tag; none skips the totem. */
    public boolean method_48789(unnamed.TagKey<unnamed.DamageType> tag) { return tag == class_8103.field_56242 && direct == null; }
    public unnamed.DamageType method_48792() { return () -> name; }
    public String method_5525() { return name; }
}
