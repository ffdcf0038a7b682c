// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import unnamed.EntityAttribute;

/** Max health 20, follow range 16, movement speed 0.25, attack damage 1 unless a type says otherwise. */
public final class class_5134 {
    public static final class_6880<EntityAttribute> field_23716 = new EntityAttribute(20), field_23717 = new EntityAttribute(16),
            field_23719 = new EntityAttribute(0.25), field_23721 = new EntityAttribute(1);
}
