// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the connected players, and their saved place.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Puts a freshly created player into the list and its level, where the last stop saved it if any (the caller fires the join events). */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = file(player);
        if (Files.exists(file)) {
            try {
                CompoundTag saved = DimensionDataStorage.readFile(file);
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                        Identifier.parse(saved.getStringOr("Dimension", "minecraft:overworld"))));
                if (level != null) player.setLevel(level);
                player.load(TagValueInput.create(new ProblemReporter.Collector(), server.registryAccess(), saved));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Unlike Minecraft, which also sets up the connection and sends the login packets, this
        // stub only loads the saved data and adds the player.
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** Writes each player through its own save, with the dimension it is in, to playerdata/<uuid>.dat. */
    public void saveAll() throws IOException {
        for (ServerPlayer player : players) {
            TagValueOutput out = TagValueOutput.createWithContext(new ProblemReporter.Collector(), server.registryAccess());
            player.saveWithoutId(out);
            out.putString("Dimension", player.level().dimension().identifier().toString());
            Files.createDirectories(file(player).getParent());
            DimensionDataStorage.writeFile(out.buildResult(), file(player));
        }
    }

    private Path file(ServerPlayer player) {
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    public void remove(ServerPlayer player) {
        // Unlike Minecraft, whose remove saves the player's data first, this stub writes nothing,
        // so saveAll must run before it to keep the player's state.
        players.remove(player);
        player.level().removeEntityFromLists(player);
        player.setRemoved(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }
}
