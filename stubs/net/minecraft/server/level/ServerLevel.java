// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension with chunk generation, saved data, time and ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    /** Particles the level was asked to send to clients; kept so tests can see them. */
    public record SentParticles(ParticleOptions type, boolean force, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {
    }

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<Long> forcedChunks = new HashSet<>();
    public final List<SentParticles> sentParticles = new ArrayList<>();
    private LevelData.RespawnData respawnData;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, DimensionDataStorage dataStorage) {
        super(dimension, false, minY, height);
        this.server = server;
        this.dataStorage = dataStorage;
        this.respawnData = LevelData.RespawnData.of(dimension, new BlockPos(0, Math.max(minY, 64), 0), 0.0f, 0.0f);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (forced) getChunk(chunkX, chunkZ);
        return changed;
    }

    /** Every loaded chunk ticks its entities here (there is no unloading). */
    public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos pos) {
        return hasChunk(pos.x, pos.z);
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    /** Time of day of the overworld, which drives daylight in every dimension. */
    public long getOverworldClockTime() {
        return server.overworld().getDayTime();
    }

    /**
     * Unlike Minecraft, whose tick also runs weather, scheduled block ticks and chunk work, this
     * stub only adds one to both clocks and ticks entities, with no game rule able to stop the day
     * clock.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players().stream().filter(p -> p instanceof ServerPlayer).toList();
    }

    public Entity getEntityInAnyDimension(UUID uuid) {
        Entity here = getEntity(uuid);
        if (here != null) return here;
        for (ServerLevel level : server.getAllLevels()) {
            Entity found = level.getEntity(uuid);
            if (found != null) return found;
        }
        return null;
    }

    /** Adds the entity and its passengers; false (nothing added) when any of their UUIDs is already present. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        List<Entity> all = new ArrayList<>();
        collect(entity, all);
        for (Entity e : all) {
            if (getEntity(e.getUUID()) != null) return false;
        }
        for (Entity e : all) addFreshEntity(e);
        return true;
    }

    private static void collect(Entity entity, List<Entity> into) {
        into.add(entity);
        for (Entity passenger : entity.getPassengers()) collect(passenger, into);
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return sendParticles(type, false, false, x, y, z, count, dx, dy, dz, speed);
    }

    public <T extends ParticleOptions> int sendParticles(T type, boolean force, boolean alwaysShow, double x, double y, double z,
                                                         int count, double dx, double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(type, force, x, y, z, count, dx, dy, dz, speed));
        if (sentParticles.size() > 4096) sentParticles.removeFirst();
        // Here alwaysShow is ignored and every player in the level is counted, unlike Minecraft,
        // which sends only to players within range and counts just those it reached.
        return players().size();
    }

    /** Writes this level's dirty saved data. */
    public void save() {
        dataStorage.saveAndJoin();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
