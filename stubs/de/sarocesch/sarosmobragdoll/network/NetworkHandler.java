// Stand-in for the ragdoll mod's NetworkHandler: writes its packet to bytes and delivers it to the in-JVM client if it tracks the entity.
package de.sarocesch.sarosmobragdoll.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class NetworkHandler {
    /** Farthest distance (blocks) at which a player tracks the entity. */
    private static final double TRACK_RANGE = 128.0;

    private NetworkHandler() {
    }

    /** Sends to every player in the entity's level within tracking range; only the local client's copy is handled. */
    public static void sendToTracking(PacketSpawnMobRagdoll packet, Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(level.registryAccess());
        packet.encode(out);
        byte[] data = out.toByteArray();
        for (ServerPlayer player : level.players()) {
            if (player == entity || player.distanceToSqr(entity) > TRACK_RANGE * TRACK_RANGE) {
                continue;
            }
            LocalPlayer client = Minecraft.getInstance().player;
            if (client != null && client.getUUID().equals(player.getUUID())) {
                RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(data, client.level().registryAccess());
                PacketSpawnMobRagdoll.decode(in).handle();
            }
        }
    }
}
