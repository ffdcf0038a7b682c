// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1293 {
    final class_6880<unnamed.StatusEffect> effect;
    final int duration, amplifier;

    public class_1293(class_6880<unnamed.StatusEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }
}
