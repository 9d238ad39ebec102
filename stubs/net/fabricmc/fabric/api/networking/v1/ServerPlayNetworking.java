// Stand-in for Fabric API's ServerPlayNetworking: server receivers per payload type, and sending to a connected client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Players whose play connection is up (JOIN fired), by UUID. */
    private static final Map<UUID, ServerPlayer> CONNECTED = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().has(type.id())) {
            throw new IllegalArgumentException("Payload " + type.id() + " is not registered with serverboundPlay()");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload and hands the bytes to the player's client, if that client is connected in this JVM. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.clientboundPlay().encode(payload, player.level().registryAccess());
        if (CONNECTED.get(player.getUUID()) == player) {
            ClientPlayNetworking.receive(player.getUUID(), payload.type().id(), data);
        }
    }

    public static void connect(ServerPlayer player) {
        CONNECTED.put(player.getUUID(), player);
    }

    public static ServerPlayer connected(UUID id) {
        return CONNECTED.get(id);
    }

    /** Bytes arriving from a client: decoded with the registered codec, then given to the receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(ServerPlayer player, Identifier id, byte[] data) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(id, data, player.level().registryAccess());
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler == null) {
            return false;
        }
        MinecraftServer server = player.level().getServer();
        handler.receive(payload, new Ctx(server, player));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }

    private record Ctx(MinecraftServer server, ServerPlayer player) implements Context {
    }
}
