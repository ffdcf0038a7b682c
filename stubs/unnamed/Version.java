// Stand-in for Fabric Loader (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public interface Version { String getFriendlyString(); }
