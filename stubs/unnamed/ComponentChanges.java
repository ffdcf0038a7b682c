// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

/** Parsed item components: enchantment name -> level (other components are ignored). */
public record ComponentChanges(java.util.Map<String, Integer> enchantments) { }
