// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; send() hands packets to a pluggable sink.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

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

    /** A vehicle move sent by the client; accepted only when this player controls its root vehicle. */
    public boolean handleMoveVehicle(Vec3 position, float yRot, float xRot) {
        Entity vehicle = player.getRootVehicle();
        if (vehicle == player || vehicle.getControllingPassenger() != player) return false;
        vehicle.setPos(position);
        vehicle.setYRot(yRot);
        vehicle.setXRot(xRot);
        return true;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
