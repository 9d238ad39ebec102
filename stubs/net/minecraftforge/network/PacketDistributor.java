// Stand-in for Forge's PacketDistributor: builds the target of a channel send (one player, an entity's trackers, the server).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(player -> new PacketTarget(false, List.of(player)));
    /** Every player in the entity's level except the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> {
        List<ServerPlayer> players = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity) {
                    players.add(player);
                }
            }
        }
        return new PacketTarget(false, players);
    });
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(none -> new PacketTarget(true, List.of()));

    private final Function<T, PacketTarget> targets;

    private PacketDistributor(Function<T, PacketTarget> targets) {
        this.targets = targets;
    }

    public PacketTarget with(T argument) {
        return targets.apply(argument);
    }

    public PacketTarget noArg() {
        return targets.apply(null);
    }

    /** {@code toServer} sends from the client; otherwise the payload goes to each listed player's client. */
    public record PacketTarget(boolean toServer, List<ServerPlayer> players) {
    }
}
