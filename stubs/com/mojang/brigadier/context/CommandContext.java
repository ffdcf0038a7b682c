// Stand-in for brigadier, written from the mod's callers only (not the real code): just the members the mod uses.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
