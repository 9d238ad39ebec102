// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of a server level in the same JVM (same entities, ids and blocks).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks, time, registries and entities are read straight from the source level, so ids match the
 * server, unlike Minecraft's client level, which keeps its own copies synced over the network.
 */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true, source.getMinY(), source.getHeight());
        this.source = source;
    }

    /** The level this view shows. */
    public Level source() {
        return source;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        return source.registryAccess();
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public Entity getEntity(int id) {
        return source.getEntity(id);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return source.getEntity(uuid);
    }

    @Override
    public List<Entity> getAllEntitiesList() {
        return source.getAllEntitiesList();
    }
}
