// Stand-in for brigadier's com.mojang.brigadier.CommandDispatcher: a command tree that parses text and runs the matching command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        CommandContextBuilder<S> found = parseNodes(root, reader, context, error);
        return new ParseResults<>(input, found != null ? found : context, found != null ? null : error[0]);
    }

    /** Depth-first: the first branch whose nodes consume the whole input and end on a command wins. */
    private CommandContextBuilder<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context,
                                                CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return context;
            if (error[0] == null) error[0] = new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error").createWithContext(reader);
            return null;
        }
        int start = reader.getCursor();
        // Children are tried in stored order and the first complete match returns; real brigadier
        // tries only a matching literal child when there is one, otherwise weighing every argument
        // branch before choosing.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            reader.setCursor(start);
            if (node != root) {
                if (reader.peek() != ' ') continue;
                reader.skip();
            }
            CommandContextBuilder<S> branch = context.copy();
            try {
                child.parse(reader, branch);
            } catch (CommandSyntaxException e) {
                if (error[0] == null || !(child instanceof LiteralCommandNode)) error[0] = e;
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                final int at = reader.getCursor();
                error[0] = new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data")
                        .createWithContext(new StringReader(reader.getString()) {{ setCursor(at); }});
                continue;
            }
            CommandContextBuilder<S> result = parseNodes(child, reader, branch, error);
            if (result != null) return result;
        }
        reader.setCursor(start);
        if (error[0] == null) error[0] = new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error").createWithContext(reader);
        return null;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        Command<S> command = parse.context().build(parse.input()).getCommand();
        if (command == null) throw new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error").create();
        return command.run(parse.context().build(parse.input()));
    }
}
