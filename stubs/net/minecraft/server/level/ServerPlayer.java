// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player on the server; keeps its object across dimension changes, telling its client of each.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    /** Chat lines and action-bar lines shown to this player (text is not drawn by a real client here). */
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** Moves this same player object, into another level when the transition says so. */
    @Override
    public ServerPlayer teleport(TeleportTransition transition) {
        ServerLevel target = transition.newLevel();
        ServerLevel from = level();
        if (isPassenger()) stopRiding();
        if (target != from) {
            from.removeEntityFromLists(this);
            setLevel(target);
            Vec3 to = transition.position();
            setPos(to.x, to.y, to.z);
            target.addDuringTeleport(this);
            connection.send(new ClientboundRespawnPacket(target.dimension()));
        }
        Vec3 to = transition.position();
        snapTo(to.x, to.y, to.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /** Teleports to absolute coordinates, or relative ones for the axes named in {@code relatives}. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
                              boolean setCamera) {
        double tx = relatives.contains(Relative.X) ? getX() + x : x;
        double ty = relatives.contains(Relative.Y) ? getY() + y : y;
        double tz = relatives.contains(Relative.Z) ? getZ() + z : z;
        float yaw = relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float pitch = relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        teleport(new TeleportTransition(level, new Vec3(tx, ty, tz), Vec3.ZERO, yaw, pitch, TeleportTransition.DO_NOTHING));
        return true;
    }
}
