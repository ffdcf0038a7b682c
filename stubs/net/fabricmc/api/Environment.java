// Stand-in for Fabric Loader, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
public @interface Environment { EnvType value(); }
