// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_7701 { public static final unnamed.FeatureSet field_40182 = new unnamed.FeatureSet(); }
