// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; send() hands packets to a pluggable sink.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    /** Where sent packets go; the loader bridge replaces it to deliver them to the client. Default: kept in {@link #sent}. */
    public Consumer<Packet<?>> sink;
    /** Packets sent while no bridge was plugged in. */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.sink = sent::add;
    }

    public void send(Packet<?> packet) {
        sink.accept(packet);
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
