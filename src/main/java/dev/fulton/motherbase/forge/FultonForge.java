/*
 * Acts as the mod entry point. The constructor loads config from Forge's config directory, adds
 * mod-bus listeners for setup and registry events, and builds the custom-payload channel. It then
 * adds game-bus listeners that pass server ticks, lifecycle events, logins, commands, entity loads
 * and entity interactions to shared code. Payload registration runs before the client hook, so the
 * channel is built before any client-side code can send through it. Outgoing server traffic goes
 * through the Net.players and Net.tracking senders that payloads() installs.
 */
package dev.fulton.motherbase.forge;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.base.Warehouse;
import dev.fulton.motherbase.command.FultonCommands;
import dev.fulton.motherbase.extract.CargoLift;
import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.travel.Transport;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegisterEvent;

/** Forge bootstrap. All shared logic is in {@link FultonMod} / the portable packages;
 * this class only adapts registration, events, and the custom-payload channel. */
@Mod(FultonForge.MOD_ID)
public final class FultonForge {
    public static final String MOD_ID = "fulton";
    /**
     * Null until payloads() assigns it in the constructor; every sender lambda reads this field at
     * send time.
     */
    public static Channel<CustomPacketPayload> channel;

    public FultonForge(FMLJavaModLoadingContext ctx) {
        // The config directory is assigned first so that it is in place when load() runs.
        FultonConfig.configDir = FMLPaths.CONFIGDIR.get();
        FultonConfig.load();
        // The mod bus group carries lifecycle and registry events; game events below use each
        // event's static BUS instead.
        var bus = ctx.getModBusGroup();

        FMLCommonSetupEvent.getBus(bus).addListener(FultonForge::commonSetup);

        RegisterEvent.getBus(bus).addListener(FultonForge::register);

        payloads();

        TickEvent.ServerTickEvent.Post.BUS.addListener(e -> FultonMod.tick(e.server()));
        ServerStartedEvent.BUS.addListener(e -> FultonMod.started(e.getServer()));
        ServerStoppingEvent.BUS.addListener(e -> FultonMod.stopping(e.getServer()));
        // The instanceof check both filters to server players and binds the cast for
        // FultonMod.join.
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(e -> {
            if (e.getEntity() instanceof ServerPlayer sp) FultonMod.join(sp);
        });
        RegisterCommandsEvent.BUS.addListener(e -> FultonCommands.register(e.getDispatcher()));

        EntityJoinLevelEvent.BUS.addListener(FultonForge::joinLevel);
        PlayerInteractEvent.EntityInteractSpecific.BUS.addListener(FultonForge::useEntity);

        // ForgeClient refers to client-only classes, so it is reached only on the client dist.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClient.hook();
        }
    }

    private static void commonSetup(FMLCommonSetupEvent e) {
        FultonMod.LOG.info("Fulton Extraction loaded");
    }

    /**
     * RegisterEvent fires once per registry. Each branch registers the mod's entries for the one
     * registry it matches, and events for any other registry are ignored.
     */
    private static void register(RegisterEvent e) {
        if (e.getRegistryKey().equals(Registries.SOUND_EVENT)) ModSounds.register();
        else if (e.getRegistryKey().equals(Registries.ITEM)) ModItems.register();
        else if (e.getRegistryKey().equals(Registries.CREATIVE_MODE_TAB)) ModItems.registerTab();
        else if (e.getRegistryKey().equals(Registries.ENTITY_TYPE)) ModEntities.register();
    }

    /** Registers all Forge custom payloads and hooks {@link Net}'s send seam. */
    private static void payloads() {
        // Names the channel fulton:play with protocol version 1, and sets it to carry
        // CustomPacketPayload types during the play phase.
        var protocol = ChannelBuilder.named(Identifier.fromNamespaceAndPath(MOD_ID, "play"))
                .networkProtocolVersion(1)
                .payloadChannel()
                .play();

        // Registers seven clientbound types, each routed through client() to ForgeClient, and
        // seven serverbound types, each routed through server() to a Packets handler.
        // ctx.getSender() is evaluated inside the queued runnable. ActionC2S passes only its
        // action value rather than the whole packet.
        channel = protocol.clientbound()
                .add(Packets.RosterS2C.TYPE, Packets.RosterS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.roster(p)))
                .add(Packets.RagdollPoseS2C.TYPE, Packets.RagdollPoseS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.ragdollPose(p)))
                .add(Packets.CutsceneS2C.TYPE, Packets.CutsceneS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.cutscene(p)))
                .add(Packets.RagdollClearS2C.TYPE, Packets.RagdollClearS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.ragdollClear(p)))
                .add(Packets.RagdollTakenS2C.TYPE, Packets.RagdollTakenS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.ragdollTaken(p)))
                .add(Packets.DartPinS2C.TYPE, Packets.DartPinS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.dartPin(p)))
                .add(Packets.CallS2C.TYPE, Packets.CallS2C.CODEC, (p, ctx) -> client(ctx, () -> ForgeClient.call(p)))
                .serverbound()
                .add(Packets.DeployC2S.TYPE, Packets.DeployC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.deploy(ctx.getSender(), p)))
                .add(Packets.ActionC2S.TYPE, Packets.ActionC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.action(ctx.getSender(), p.action())))
                .add(Packets.RenameC2S.TYPE, Packets.RenameC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.rename(ctx.getSender(), p)))
                .add(Packets.TransportC2S.TYPE, Packets.TransportC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.transport(ctx.getSender(), p)))
                .add(Packets.CallC2S.TYPE, Packets.CallC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.call(ctx.getSender(), p)))
                .add(Packets.RagdollGrabC2S.TYPE, Packets.RagdollGrabC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.grab(ctx.getSender(), p)))
                .add(Packets.RagdollCarryC2S.TYPE, Packets.RagdollCarryC2S.CODEC, (p, ctx) -> server(ctx, () -> Packets.carry(ctx.getSender(), p)))
                .build();

        // Net.players sends to one given player. Net.tracking sends to the players tracking the
        // given entity.
        Net.players = (p, payload) -> channel.send(payload, PacketDistributor.PLAYER.with(p));
        Net.tracking = (e, payload) -> channel.send(payload, PacketDistributor.TRACKING_ENTITY.with(e));
    }

    /**
     * On a dedicated server a clientbound payload is marked handled without running, so
     * ForgeClient is never touched there.
     */
    private static void client(CustomPayloadEvent.Context ctx, Runnable r) {
        if (FMLEnvironment.dist == Dist.CLIENT) ctx.enqueueWork(r);
        ctx.setPacketHandled(true);
    }

    /**
     * enqueueWork defers the handler to the main server thread instead of running it on the
     * network thread.
     */
    private static void server(CustomPayloadEvent.Context ctx, Runnable r) {
        ctx.enqueueWork(r);
        ctx.setPacketHandled(true);
    }

    /**
     * Client-side joins are ignored. For each server-side entity, Warehouse sees it first and
     * CargoLift second.
     */
    private static void joinLevel(EntityJoinLevelEvent e) {
        if (e.getLevel().isClientSide()) return;
        Warehouse.onLoad(e.getEntity());
        CargoLift.onLoad(e.getEntity());
    }

    /**
     * Warehouse gets the interaction first, and Transport only when Warehouse returns PASS. A
     * non-PASS result becomes the cancellation result, and returning true cancels the event.
     * Returning false lets vanilla interaction proceed.
     */
    private static boolean useEntity(PlayerInteractEvent.EntityInteractSpecific e) {
        var p = e.getEntity();
        var r = Warehouse.use(p, e.getLevel(), e.getHand(), e.getTarget());
        if (r == InteractionResult.PASS) r = Transport.use(p, e.getLevel(), e.getHand(), e.getTarget());
        if (r == InteractionResult.PASS) return false;
        e.setCancellationResult(r);
        return true;
    }
}
