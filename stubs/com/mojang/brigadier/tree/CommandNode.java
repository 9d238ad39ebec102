// Stand-in for brigadier's com.mojang.brigadier.tree.CommandNode: one word of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's text at the reader's cursor into the context, or throws. */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds a child; a child with the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) existing.command = node.getCommand();
            for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
        } else {
            children.put(node.getName(), node);
        }
    }
}
