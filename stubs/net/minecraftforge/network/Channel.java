// Stand-in for Forge's payload Channel: encodes a payload with its codec, carries the bytes to the other side, decodes, handles.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class Channel<T extends CustomPacketPayload> {
    /** Players whose connection is up (PlayerLoggedInEvent posted), by UUID. */
    private static final Map<UUID, ServerPlayer> CONNECTED = new LinkedHashMap<>();

    private final Identifier name;
    private final int version;
    private final Map<Identifier, ChannelBuilder.Entry<?>> clientbound;
    private final Map<Identifier, ChannelBuilder.Entry<?>> serverbound;

    Channel(Identifier name, int version, Map<Identifier, ChannelBuilder.Entry<?>> clientbound,
            Map<Identifier, ChannelBuilder.Entry<?>> serverbound) {
        this.name = name;
        this.version = version;
        this.clientbound = Map.copyOf(clientbound);
        this.serverbound = Map.copyOf(serverbound);
    }

    public static void connect(ServerPlayer player) {
        CONNECTED.put(player.getUUID(), player);
    }

    public Identifier name() {
        return name;
    }

    /**
     * Delivers the payload at once on the calling thread. It is encoded, decoded in-process and
     * handled before send returns, and a clientbound payload reaches only a target player who is
     * the local client. Forge instead writes the packet to each target's connection, and the
     * receiving side handles it later.
     */
    public void send(T payload, PacketDistributor.PacketTarget target) {
        Identifier id = payload.type().id();
        if (target.toServer()) {
            LocalPlayer self = Minecraft.getInstance().player;
            if (self == null) {
                return;
            }
            byte[] data = encode(serverbound, id, payload, self.level().registryAccess());
            ServerPlayer sender = CONNECTED.get(self.getUUID());
            if (sender != null) {
                deliver(serverbound, id, data, sender.level().registryAccess(), new CustomPayloadEvent.Context(sender));
            }
            return;
        }
        for (ServerPlayer player : target.players()) {
            if (CONNECTED.get(player.getUUID()) != player) {
                continue;
            }
            LocalPlayer client = Minecraft.getInstance().player;
            if (client != null && client.getUUID().equals(player.getUUID())) {
                byte[] data = encode(clientbound, id, payload, player.level().registryAccess());
                deliver(clientbound, id, data, client.level().registryAccess(), new CustomPayloadEvent.Context(null));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private byte[] encode(Map<Identifier, ChannelBuilder.Entry<?>> flow, Identifier id, CustomPacketPayload payload,
            RegistryAccess registries) {
        var entry = (ChannelBuilder.Entry<CustomPacketPayload>) flow.get(id);
        if (entry == null) {
            throw new IllegalArgumentException("Payload " + id + " is not on channel " + name + " in that direction");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(registries);
        entry.codec().encode(buf, payload);
        return buf.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private void deliver(Map<Identifier, ChannelBuilder.Entry<?>> flow, Identifier id, byte[] data,
            RegistryAccess registries, CustomPayloadEvent.Context context) {
        var entry = (ChannelBuilder.Entry<CustomPacketPayload>) flow.get(id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(data, registries);
        CustomPacketPayload payload = ((StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec())
                .decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + id + " on " + name);
        }
        ((BiConsumer<CustomPacketPayload, CustomPayloadEvent.Context>) (BiConsumer<?, ?>) entry.handler())
                .accept(payload, context);
    }
}
