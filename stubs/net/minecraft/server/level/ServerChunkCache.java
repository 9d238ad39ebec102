// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: here only the "send to players tracking an entity" path.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    /** Players within this many blocks of an entity are tracking it. */
    public static final double TRACKING_RANGE = 160.0;

    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Sends to every player in the level that tracks the entity, but not to the entity itself. */
    public void sendToTrackingPlayers(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.players()) {
            if (player != entity && player.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                player.connection.send(packet);
            }
        }
    }
}
