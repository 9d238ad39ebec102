package dev.fulton.motherbase.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sends custom payloads from the client to the server. The delivery is a public field so a loader can replace it:
 * Forge points it at its channel, Fabric keeps the default, the connection's serverbound custom payload packet.
 */
public final class ClientNet {
    /** Send one payload to the server. */
    public interface Outbound {
        void send(CustomPacketPayload payload);
    }

    /**
     * Reassigning this field changes delivery for every ClientNet.send call from then on. With no connection (no
     * world joined) the payload is dropped.
     */
    public static Outbound outbound = payload -> {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            connection.send(new ServerboundCustomPayloadPacket(payload));
        }
    };

    private ClientNet() {
    }

    /** Reads the field at call time, so a replacement takes effect on the next send. */
    public static void send(CustomPacketPayload payload) {
        outbound.send(payload);
    }
}
