// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_5132 {
    public static class class_5133 {
        final java.util.Map<class_6880<unnamed.EntityAttribute>, Double> values = new java.util.HashMap<>();

        public class_5133 method_26868(class_6880<unnamed.EntityAttribute> attribute, double baseValue) {
            values.put(attribute, baseValue);
            return this;
        }
    }
}
