package dev.fulton.motherbase.net;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Sends custom payloads to clients. The delivery targets are public fields so they can be replaced.
 */
public final class Net {
    /**
     * Send a payload to one player's client.
     */
    public interface ToPlayer {
        void send(ServerPlayer player, CustomPacketPayload payload);
    }

    /**
     * Broadcast a payload to every client tracking an entity.
     */
    public interface ToTracking {
        void send(Entity entity, CustomPacketPayload payload);
    }

    /**
     * Reassigning this field changes delivery for every Net.send call from then on.
     */
    public static ToPlayer players =
            (player, payload) -> player.connection.send(new ClientboundCustomPayloadPacket(payload));

    /**
     * Only a ServerLevel has tracking players. For any other level the payload is dropped
     * silently.
     */
    public static ToTracking tracking = (entity, payload) -> {
        if (entity.level() instanceof ServerLevel level) {
            level.getChunkSource().sendToTrackingPlayers(entity, new ClientboundCustomPayloadPacket(payload));
        }
    };

    private Net() {
    }

    /**
     * Reads the field at call time, so a replacement takes effect on the next send.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        players.send(player, payload);
    }

    public static void sendTracking(Entity entity, CustomPacketPayload payload) {
        tracking.send(entity, payload);
    }
}
