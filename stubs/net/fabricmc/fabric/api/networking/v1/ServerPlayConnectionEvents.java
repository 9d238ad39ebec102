// Stand-in for Fabric API's ServerPlayConnectionEvents: JOIN, fired by the launcher when a player's play connection is up.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    /** Firing it also marks the player as connected, so payloads flow both ways from then on. */
    public static final Event<Join> JOIN = new Event<>(event -> (handler, sender, server) -> {
        ServerPlayNetworking.connect(handler.getPlayer());
        for (Join listener : event.listeners()) {
            listener.onPlayReady(handler, sender, server);
        }
    });

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }
}
