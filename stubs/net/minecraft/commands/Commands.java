// Stand-in for Minecraft's net.minecraft.commands.Commands: the server's command dispatcher and builder helpers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs "/cmd ..." or "cmd ..."; a bad command is reported to the source, never thrown. Returns the command's result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(text, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
