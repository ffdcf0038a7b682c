// Stand-in for brigadier, written from the mod's callers only (not the real code): just the members the mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    /** Stand-in: runs the command the words of input lead to and returns its result; -1 when none does (the real one throws). */
    public int execute(String input, S source) {
        List<LiteralArgumentBuilder<S>> nodes = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = nodes.stream().filter(n -> n.literal.equals(word)).findFirst().orElse(null);
            if (node == null) return -1;
            nodes = node.children;
        }
        // The context is empty; brigadier's carries the source and arguments.
        return node.command == null ? -1 : node.command.run(new CommandContext<>());
    }
}
