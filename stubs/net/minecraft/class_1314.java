// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1314 extends class_1309 {
    protected final unnamed.GoalSelector field_6201;
    private final List<unnamed.Goal> goals = new ArrayList<>();
    private boolean pickUpLoot;
    private class_243 target;
    private double speed;
    /** Walks a step per tick toward the target over the ground; it steps up one block and stops at a wall or on arrival. */
    private final unnamed.Navigation navigation = new unnamed.Navigation() {
        @Override public boolean method_6337(double x, double y, double z, double speed) {
            target = new class_243(x, y, z);
            class_1314.this.speed = speed;
            return true;
        }
        @Override public void method_6340() { target = null; }
        @Override public boolean method_6357() { return target == null; }
    };

    /** Registers the goals through method_5959, as the game does. */
    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        // Goals are kept but never run here, unlike Minecraft, where the selector ticks them by
        // priority.
        field_6201 = (priority, goal) -> goals.add(goal);
        method_5959();
    }
    protected void method_5959() { }
    public static class_5132.class_5133 method_26828() { return new class_5132.class_5133(); }
    public void method_5971() { }
    public void method_5952(boolean value) { pickUpLoot = value; }
    /** Stand-in: does this mob pick up items it touches (through method_5949). */
    boolean picksUpLoot() { return pickUpLoot; }
    public unnamed.Navigation method_5942() { return navigation; }
    public unnamed.LookControl method_5988() { return (x, y, z) -> method_36456(yawTowards(x, z)); }
    public unnamed.JumpControl method_5993() { return () -> { if (onGround) vy = 0.42; }; }
    /** Hits for the attack-damage attribute plus the main-hand item's attack-damage modifiers. */
    public boolean method_6121(class_3218 world, class_1297 target) {
        if (!(target instanceof class_1309 living)) return false;
        double damage = attribute(class_5134.field_23721);
        class_1799 hand = method_6047();
        if (!hand.method_7960()) {
            for (class_9285.class_9287 e : hand.method_58695(class_9334.field_49636, class_9285.field_49326).comp_2393()) {
                if (e.comp_2395() == class_5134.field_23721 && e.comp_2397().method_57286(class_1304.field_6173)) damage += e.comp_2396().comp_2449();
            }
        }
        // No knockback or enchantment bonus is applied, unlike Minecraft's melee attack.
        return living.method_64397(world, new class_1282("mob", this, this), (float) damage);
    }
    public void method_29499(class_1542 item) { }
    protected void method_5949(class_3218 world, class_1542 item) { }

    @Override public void method_5773() {
        walk();
        super.method_5773();
    }
    private void walk() {
        // A straight-line walk, unlike Minecraft, whose navigation finds a path around obstacles.
        if (target == null) return;
        double dx = target.field_1352 - x, dz = target.field_1350 - z, dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.3) {
            target = null;
            return;
        }
        method_36456(yawTowards(target.field_1352, target.field_1350));
        // In the air a mob barely steers: a fifth of its ground step.
        double step = Math.min(dist, attribute(class_5134.field_23719) * speed * (onGround ? 0.7 : 0.14));
        double nx = x + dx / dist * step, nz = z + dz / dist * step;
        // The leading edge of the mob's width meets a wall, not its centre.
        class_2338 feet = class_2338.method_49637(nx + Math.signum(dx) * type.width / 2, y, nz + Math.signum(dz) * type.width / 2);
        boolean stepUp = solid(feet);
        if (stepUp ? !onGround || solid(feet.method_10084()) || solid(feet.method_10086(2)) : solid(feet.method_10084())) {
            target = null;
            return;
        }
        if (stepUp) y = feet.method_10264() + 1;
        x = nx;
        z = nz;
    }

    /** The nearest living player or companion (any non-vanilla mob) within range, or null. */
    static class_1309 nearestTarget(class_1297 from, double range) {
        class_1309 best = null;
        for (class_1297 e : from.world.entities) {
            if (e != from && e.method_5805() && (e instanceof class_1657 || e instanceof class_1314 && !(e instanceof Mob))
                    && from.distanceTo(e) <= range && (best == null || from.distanceTo(e) < from.distanceTo(best))) best = (class_1309) e;
        }
        return best;
    }

    /** Stand-in: a vanilla mob (cow, pig...): it stands where it is. */
    static class Mob extends class_1314 {
        Mob(class_1299<? extends class_1314> type, class_1937 world) { super(type, world); }
    }

    /** Stand-in: a vanilla hostile mob: it walks to the player or companion within 8 blocks (or its attacker) and hits it every second. */
    static final class Monster extends Mob implements class_1569 {
        private int cooldown;

        Monster(class_1299<? extends class_1314> type, class_1937 world) { super(type, world); }

        @Override public void method_5773() {
            class_1309 foe = attacker != null && attacker.method_5805() ? attacker : nearestTarget(this, 8);
            if (foe != null && world instanceof class_3218 w) {
                if (distanceTo(foe) > 1.5) {
                    method_5942().method_6337(foe.x, foe.y, foe.z, 1);
                } else {
                    method_5942().method_6340();
                    if (cooldown <= 0) {
                        cooldown = 20;
                        method_6121(w, foe);
                    }
                }
            }
            cooldown--;
            super.method_5773();
        }
    }
}
