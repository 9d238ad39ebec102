/*
 * Registers seven clientbound and seven serverbound payload types with their codecs, then attaches
 * one receiver to each serverbound type. Each receiver queues its work on the server and passes
 * the sending player and the payload to the matching Packets handler. This all happens in one
 * static call during startup, before any player connects.
 */
package dev.fulton.motherbase;

import dev.fulton.motherbase.net.Packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** Registers the payload types and wires the receivers to the logic. */
public final class FabricNetworking {
    private FabricNetworking() {}

    /**
     * The payload types are registered before the receivers below, which refer to the same TYPE
     * keys. Because of this, the payload registrations must stay ahead of the receiver calls.
     */
    public static void register() {
        // Clientbound types are registered here with only their codec. That is enough for the
        // server to encode them when it sends them.
        PayloadTypeRegistry.clientboundPlay().register(Packets.RosterS2C.TYPE, Packets.RosterS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Packets.RagdollPoseS2C.TYPE, Packets.RagdollPoseS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Packets.CutsceneS2C.TYPE, Packets.CutsceneS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Packets.RagdollClearS2C.TYPE, Packets.RagdollClearS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Packets.RagdollTakenS2C.TYPE, Packets.RagdollTakenS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Packets.DartPinS2C.TYPE, Packets.DartPinS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Packets.CallS2C.TYPE, Packets.CallS2C.CODEC);
        // Serverbound types: each of the seven has exactly one receiver below.
        PayloadTypeRegistry.serverboundPlay().register(Packets.DeployC2S.TYPE, Packets.DeployC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Packets.ActionC2S.TYPE, Packets.ActionC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Packets.RenameC2S.TYPE, Packets.RenameC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Packets.TransportC2S.TYPE, Packets.TransportC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Packets.CallC2S.TYPE, Packets.CallC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Packets.RagdollGrabC2S.TYPE, Packets.RagdollGrabC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Packets.RagdollCarryC2S.TYPE, Packets.RagdollCarryC2S.CODEC);

        // receivers hop to the server thread before touching gameplay state
        ServerPlayNetworking.registerGlobalReceiver(Packets.CallC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.call(context.player(), payload)));
        // context.player() is the connection that sent the packet. This means each handler acts
        // only for the player who sent it.
        ServerPlayNetworking.registerGlobalReceiver(Packets.DeployC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.deploy(context.player(), payload)));
        // Only the action field of ActionC2S reaches its handler. Every other receiver passes the
        // whole payload.
        ServerPlayNetworking.registerGlobalReceiver(Packets.ActionC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.action(context.player(), payload.action())));
        ServerPlayNetworking.registerGlobalReceiver(Packets.RenameC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.rename(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(Packets.TransportC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.transport(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(Packets.RagdollGrabC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.grab(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(Packets.RagdollCarryC2S.TYPE,
                (payload, context) -> context.server().execute(() -> Packets.carry(context.player(), payload)));
    }
}
