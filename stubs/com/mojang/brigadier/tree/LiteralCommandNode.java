// Stand-in for brigadier's com.mojang.brigadier.tree.LiteralCommandNode: a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead(literal.length())) {
            int end = start + literal.length();
            if (reader.getString().substring(start, end).equals(literal)
                    && (end == reader.getString().length() || reader.getString().charAt(end) == ' ')) {
                reader.setCursor(end);
                // Adds the node with no string range, unlike brigadier, which records the matched
                // start and end.
                context.withNode(this);
                return;
            }
        }
        throw new SimpleCommandExceptionType(() -> "Expected literal " + literal).createWithContext(reader);
    }
}
