// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection; serverbound packets go to a pluggable consumer.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final Consumer<Packet<?>> serverbound;

    public ClientPacketListener(Consumer<Packet<?>> serverbound) {
        this.serverbound = serverbound;
    }

    public void send(Packet<?> packet) {
        serverbound.accept(packet);
    }
}
