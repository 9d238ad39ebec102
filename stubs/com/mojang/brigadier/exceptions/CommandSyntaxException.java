// Stand-in for brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        // Shows all input before the cursor; brigadier shows only the last ten characters before
        // it, after "...".
        if (input != null && cursor >= 0) text += " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
        return text;
    }
}
