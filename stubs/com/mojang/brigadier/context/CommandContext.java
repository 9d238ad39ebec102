// Stand-in for brigadier's com.mojang.brigadier.context.CommandContext: the source and parsed arguments of a running command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

/**
 * Unlike brigadier, nothing reads back the input or nodes, and no getArgument exists.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final List<CommandNode<S>> nodes;
    private final Command<S> command;

    public CommandContext(S source, String input, List<CommandNode<S>> nodes, Command<S> command) {
        this.source = source;
        this.input = input;
        this.nodes = nodes;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }
}
