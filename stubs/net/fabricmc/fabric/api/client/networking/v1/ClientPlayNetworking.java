// Stand-in for Fabric API's ClientPlayNetworking: client receivers per payload type, and sending to the in-JVM server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().has(type.id())) {
            throw new IllegalArgumentException("Payload " + type.id() + " is not registered with clientboundPlay()");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload and hands the bytes to the server's copy of this client's player; dropped if not connected. */
    public static void send(CustomPacketPayload payload) {
        LocalPlayer self = Minecraft.getInstance().player;
        // Without a local player this returns quietly, whereas Fabric API's send throws
        // IllegalStateException when not in game.
        if (self == null) {
            return;
        }
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload, self.level().registryAccess());
        ServerPlayer target = ServerPlayNetworking.connected(self.getUUID());
        if (target != null) {
            ServerPlayNetworking.receive(target, payload.type().id(), data);
        }
    }

    /** Bytes arriving from the server for the player {@code to}: decoded, then given to the receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(UUID to, Identifier id, byte[] data) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(to)) {
            return false;
        }
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(id, data, client.player.level().registryAccess());
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler == null) {
            return false;
        }
        handler.receive(payload, new Ctx(client));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Gives only client() here; Fabric API's context also offers player() and responseSender().
     */
    public interface Context {
        Minecraft client();
    }

    private record Ctx(Minecraft client) implements Context {
    }
}
