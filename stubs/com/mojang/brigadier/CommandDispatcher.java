// Stand-in for Mojang's Brigadier com.mojang.brigadier.CommandDispatcher: walks registered literal trees.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /**
     * Registering a literal that already exists replaces its whole tree here; Brigadier instead
     * merges the new children into the existing node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Runs input such as "preflight here"; a node the source may not use counts as unknown. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; node != null && i < words.length; i++) {
            node = node.canUse(source) ? node.child(words[i]) : null;
        }
        if (node == null || !node.canUse(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
