// Stand-in for Fabric API's CommandRegistrationCallback: lets mods add commands to the server's dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(event -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback listener : event.listeners()) {
            listener.register(dispatcher, registryAccess, environment);
        }
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
            Commands.CommandSelection environment);
}
