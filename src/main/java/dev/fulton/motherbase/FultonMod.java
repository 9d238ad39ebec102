package dev.fulton.motherbase;

import dev.fulton.motherbase.ally.AllyGuard;
import dev.fulton.motherbase.ally.DiamondDogs;
import dev.fulton.motherbase.base.BaseBuilder;
import dev.fulton.motherbase.base.BaseLife;
import dev.fulton.motherbase.base.Warehouse;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.CargoLift;
import dev.fulton.motherbase.extract.CarryLoad;
import dev.fulton.motherbase.extract.ClayMarks;
import dev.fulton.motherbase.extract.StructureDrop;
import dev.fulton.motherbase.extract.SupplyDrop;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.extract.Wormhole;
import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.TraderCall;
import dev.fulton.motherbase.test.Autotest;
import dev.fulton.motherbase.travel.HeliTaxi;
import dev.fulton.motherbase.travel.Transport;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic half of the mod: registries, config, every per-tick
 * service. The loader entrypoint calls in once on startup and the matching
 * methods from its tick / start / join listeners.
 */
public final class FultonMod {
    public static final String ID = "fulton";
    public static final Logger LOG = LoggerFactory.getLogger(ID);

    /** Server ticks since boot. */
    public static int ticks;

    private FultonMod() {}

    /** Loads the config and registers sounds, items, the tab and entities. */
    public static void init() {
        FultonConfig.load();
        ModSounds.register();
        ModItems.register();
        ModItems.registerTab();
        ModEntities.register();
        LOG.info("Fulton Extraction loaded");
    }

    /** Called once at end of every server tick. */
    public static void tick(MinecraftServer server) {
        // Services run in this fixed order each tick, so each one sees changes made earlier in the
        // same tick by those above it.
        ticks++;
        DiamondDogs.tick(server);
        AllyGuard.tick(server);
        Roster.tick(server);
        Autotest.tick(server);
        TranqSleep.tick(server);
        CarryLoad.tick(server);
        ClayMarks.tick(server);
        Wormhole.tick(server);
        StructureDrop.tick(server);
        BalloonLift.tick(server);
        CargoLift.tick(server);
        SupplyDrop.tick(server);
        HeliTaxi.tick(server);
        BaseBuilder.tick(server);
        BaseLife.tick(server);
        Transport.tick(server);
        TraderCall.tick(server);
        Warehouse.tick(server);
    }

    /** Called once when the server finishes booting. */
    public static void started(MinecraftServer server) {
        // Installs the recipe pack before BaseBuilder.start runs.
        FultonConfigRecipes.install(server);
        BaseBuilder.start(server);
    }

    /** Called once when the server stops, before its levels are saved. */
    public static void stopping(MinecraftServer server) {
        Wormhole.stopping(server);
        StructureDrop.stopping(server);
        ClayMarks.stopping();
    }

    /** Player joined gameplay. */
    public static void join(ServerPlayer player) {
        // Only the UUID is passed on, not the player object.
        DiamondDogs.queueJoin(player.getUUID());
    }

    /** Sends a system message if the player is present. */
    public static void tell(ServerPlayer player, String text) {
        // A null player makes this a no-op.
        if (player != null)
            player.sendSystemMessage(Component.literal(text));
    }
}
