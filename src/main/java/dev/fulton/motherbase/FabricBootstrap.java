/*
 * Fabric entrypoint that points the config folder at the loader's directory, runs the shared
 * startup, registers payloads and commands, and then forwards Fabric's server tick, start, stop,
 * join, entity-load and entity-use events to the shared handlers.
 */
package dev.fulton.motherbase;

import dev.fulton.motherbase.base.Warehouse;
import dev.fulton.motherbase.command.FultonCommands;
import dev.fulton.motherbase.extract.CargoLift;
import dev.fulton.motherbase.travel.Transport;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.InteractionResult;

/** Common startup for Fabric. */
public final class FabricBootstrap implements ModInitializer {
    @Override
    public void onInitialize() {
        // Assigned before FultonMod.init so that the config load inside it reads and writes
        // fulton.json in the loader's config folder, not the relative default.
        FultonConfig.configDir = FabricLoader.getInstance().getConfigDir();
        FultonMod.init();
        FabricNetworking.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> FultonCommands.register(dispatcher));

        ServerTickEvents.END_SERVER_TICK.register(FultonMod::tick);
        ServerLifecycleEvents.SERVER_STARTED.register(FultonMod::started);
        ServerLifecycleEvents.SERVER_STOPPING.register(FultonMod::stopping);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> FultonMod.join(handler.getPlayer()));

        // Every entity that loads into a server level goes to Warehouse first, then to CargoLift.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            Warehouse.onLoad(entity);
            CargoLift.onLoad(entity);
        });

        // Warehouse is asked first; any result other than PASS ends the chain, and only a PASS
        // falls through to Transport, whose result is returned as is.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            var res = Warehouse.use(player, level, hand, entity);
            if (res != InteractionResult.PASS)
                return res;
            return Transport.use(player, level, hand, entity);
        });
    }
}
