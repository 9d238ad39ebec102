// Stand-in for brigadier's com.mojang.brigadier.context.CommandContextBuilder: collects the matched nodes while parsing.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandContextBuilder<S> {
    private final S source;
    private final List<CommandNode<S>> nodes = new ArrayList<>();

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node) {
        nodes.add(node);
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.nodes.addAll(nodes);
        return copy;
    }

    public CommandContext<S> build(String input) {
        // The command comes from the last matched node; brigadier keeps one set by withCommand
        // while parsing.
        CommandNode<S> last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
        return new CommandContext<>(source, input, List.copyOf(nodes), last == null ? null : last.getCommand());
    }
}
