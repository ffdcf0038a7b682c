// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import unnamed.EntityAttribute;
import unnamed.StatusEffect;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<EntityAttribute>, Double> attributes;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** Active effects and the ticks they have left. */
    private final Map<class_6880<StatusEffect>, Integer> effects = new HashMap<>();
    private float health, absorption;
    private class_1799 using;
    private class_1304 usingSlot;
    private int useTicks, useDuration;
    /** The last living entity that hurt this one. */
    class_1309 attacker;

    /** Attributes come from the type's default container (class_1314.method_26828() when it has none). */
    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        attributes = new HashMap<>((type.attributes != null ? type.attributes : class_1314.method_26828()).values);
        health = method_6063();
    }

    public float method_6032() { return health; }
    public float method_6063() { return (float) attribute(class_5134.field_23716); }
    double attribute(class_6880<EntityAttribute> a) { return attributes.getOrDefault(a, a.comp_349().fallback); }
    public void method_6033(float health) { this.health = Math.max(0, Math.min(method_6063(), health)); }
    public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }
    public float method_6067() { return absorption; }
    /** Armour points by piece: helmet and boots 2, chestplate 6, leggings 5. */
    public int method_6096() {
        int armor = 0;
        for (class_1304 slot : new class_1304[] {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            String path = path(method_6118(slot));
            armor += path.endsWith("_helmet") || path.endsWith("_boots") ? 2 : path.endsWith("_chestplate") ? 6 : path.endsWith("_leggings") ? 5 : 0;
        }
        return armor;
    }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) {
        class_1799 old = method_6118(slot);
        equipment.put(slot, stack);
        method_6116(slot, old, stack);
    }
    public void method_6116(class_1304 slot, class_1799 oldStack, class_1799 newStack) { }
    public void method_6104(class_1268 hand) { }
    public boolean method_6115() { return using != null; }
    public class_1799 method_6030() { return using == null ? class_1799.field_8037 : using; }
    public void method_6021() { using = null; }
    /** Food is eaten in 32 ticks; anything else (shield, bow) is held until stopped. */
    public void method_6019(class_1268 hand) {
        class_1304 slot = hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
        class_1799 stack = method_6118(slot);
        if (stack.method_7960()) return;
        using = stack;
        usingSlot = slot;
        useTicks = 0;
        useDuration = stack.method_58694(class_9334.field_50075) != null ? 32 : 72000;
    }
    public int method_6048() { return using == null ? 0 : useTicks; }
    public boolean method_6039() { return using != null && using.method_31574(class_1802.field_8255); }
    public boolean method_6012() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect, effect.duration);
        if (effect.effect == class_1294.field_5898) absorption = Math.max(absorption, 4 * (effect.amplifier + 1));
        return true;
    }
    public unnamed.AttributeInstance method_5996(class_6880<EntityAttribute> attribute) { return () -> attribute(attribute); }
    /** Death: the attacker is told of the kill. */
    public void method_6078(class_1282 source) {
        if (source.method_5529() instanceof class_1309 killer && world instanceof class_3218 w) killer.method_5874(w, this, source);
    }
    /** A raised shield facing the source blocks the hit; otherwise method_6074 applies it. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805() || method_5679(world, source)) return false;
        class_243 from = source.method_5510();
        if (method_6039() && from != null && !source.method_48789(class_8103.field_56242)
                && from.method_1035(method_73189()).method_38499(class_2350.class_2351.field_11052, 0).method_1029().method_1026(method_5828(1)) < 0) {
            return false;
        }
        if (source.method_5529() instanceof class_1309 living && living != this) attacker = living;
        method_6074(world, source, amount);
        return true;
    }
    protected void method_6074(class_3218 world, class_1282 source, float amount) {
        float left = method_6036(source, method_6132(source, amount));
        float absorbed = Math.min(absorption, left);
        absorption -= absorbed;
        method_6033(health - (left - absorbed));
        if (health <= 0) method_6078(source);
    }
    /**
     * Armour toughness and the size of the hit are ignored here, unlike Minecraft, where a high
     * hit cuts through part of the armour.
     */
    protected float method_6132(class_1282 source, float amount) { return amount * (1 - Math.min(20, method_6096()) / 25f); }
    /**
     * The damage is returned unchanged in this stub; Minecraft lowers it here for the Resistance
     * effect and protection enchantments.
     */
    protected float method_6036(class_1282 source, float amount) { return amount; }
    public boolean method_5874(class_3218 world, class_1309 other, class_1282 source) { return true; }
    /** Eating takes one item from the used stack. */
    protected void method_6040() {
        class_1799 stack = using;
        using = null;
        if (stack == null || stack.method_58694(class_9334.field_50075) == null) return;
        stack.method_7934(1);
        if (stack.method_7960()) method_5673(usingSlot, class_1799.field_8037);
    }
    public boolean method_6101() { return false; }
    public void method_6103(class_1297 item, int count) { }
    public void method_5636(float bodyYaw) { }

    @Override public boolean method_5805() { return super.method_5805() && health > 0; }
    /** Dead mobs are gone on their next tick; item use counts up; regeneration heals every 25 ticks. */
    @Override public void method_5773() {
        super.method_5773();
        // Dead mobs vanish on their next tick here, whereas Minecraft first plays a 20-tick death
        // animation.
        if (health <= 0 && !(this instanceof class_1657)) {
            method_31472();
            return;
        }
        if (using != null && ++useTicks >= useDuration) method_6040();
        if (effects.containsKey(class_1294.field_5924) && field_6012 % 25 == 0) method_6025(1);
        effects.replaceAll((effect, ticks) -> ticks - 1);
        effects.values().removeIf(ticks -> ticks <= 0);
    }
    @Override void landed(double distance) {
        if (distance > 3 && world instanceof class_3218 w) method_64397(w, new class_1282("fall", null, null), (float) Math.ceil(distance - 3));
    }
    /** Item id path of a stack ("" when empty). */
    static String path(class_1799 stack) {
        class_2960 id = stack.method_7960() ? null : class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? "" : id.method_12832();
    }
}
