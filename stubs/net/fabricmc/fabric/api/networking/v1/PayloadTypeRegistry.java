// Stand-in for Fabric API's PayloadTypeRegistry: payload type -> StreamCodec, used to write payloads to bytes and read them back.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry("clientbound");
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry("serverbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs =
            new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    /**
     * Returns nothing here; Fabric API's register returns the CustomPacketPayload.TypeAndCodec it
     * records.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException(direction + " payload type " + type.id() + " is already registered");
        }
    }

    public boolean has(Identifier id) {
        return codecs.containsKey(id);
    }

    /** Writes the payload with its registered codec; throws if its type was never registered in this direction. */
    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload, RegistryAccess registries) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered " + direction + " payload " + id);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(registries);
        codec.encode(buf, payload);
        return buf.toByteArray();
    }

    /** Reads a payload of the given type back from bytes; every byte must be consumed. */
    public CustomPacketPayload decode(Identifier id, byte[] data, RegistryAccess registries) {
        var codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered " + direction + " payload " + id);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(data, registries);
        CustomPacketPayload payload = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + direction + " payload " + id);
        }
        return payload;
    }
}
