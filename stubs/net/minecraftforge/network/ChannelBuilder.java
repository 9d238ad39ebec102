// Stand-in for Forge's ChannelBuilder: names a payload channel and lists each direction's payload types, codecs and handlers.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class ChannelBuilder {
    private final Identifier name;
    private int version;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.version = version;
        return this;
    }

    public PayloadChannel payloadChannel() {
        return new PayloadChannel();
    }

    /** One registered payload type: its codec and handler. */
    record Entry<P extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, P> codec,
            BiConsumer<P, CustomPayloadEvent.Context> handler) {
    }

    public final class PayloadChannel {
        public Protocol play() {
            return new Protocol();
        }
    }

    public final class Protocol {
        private final Map<Identifier, Entry<?>> clientbound = new LinkedHashMap<>();
        private final Map<Identifier, Entry<?>> serverbound = new LinkedHashMap<>();

        public Flow clientbound() {
            return new Flow(this, clientbound);
        }

        public Flow serverbound() {
            return new Flow(this, serverbound);
        }

        /**
         * Only makes the Channel object. Forge's build also registers the channel under its name
         * with the game's network registry.
         */
        public Channel<CustomPacketPayload> build() {
            return new Channel<>(name, version, clientbound, serverbound);
        }
    }

    public final class Flow {
        private final Protocol protocol;
        private final Map<Identifier, Entry<?>> entries;

        private Flow(Protocol protocol, Map<Identifier, Entry<?>> entries) {
            this.protocol = protocol;
            this.entries = entries;
        }

        public <P extends CustomPacketPayload> Flow add(CustomPacketPayload.Type<P> type,
                StreamCodec<? super RegistryFriendlyByteBuf, P> codec, BiConsumer<P, CustomPayloadEvent.Context> handler) {
            if (entries.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
                throw new IllegalArgumentException("Payload " + type.id() + " added twice to " + name);
            }
            return this;
        }

        public Flow serverbound() {
            return protocol.serverbound();
        }

        public Channel<CustomPacketPayload> build() {
            return protocol.build();
        }
    }
}
