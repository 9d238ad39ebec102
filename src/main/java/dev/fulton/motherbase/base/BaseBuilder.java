package dev.fulton.motherbase.base;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds Mother Base. The base is pasted into the world from an imported
 * structure on first boot; if the import fails, it is retried on the next
 * start.
 */
public final class BaseBuilder {
    /** Base deck height. */
    public static final int FEET = 135;
    /** Layout revision; an older built base is upgraded in place. */
    public static final int LAYOUT = 8;

    private static final int FLAGS = 2 | 16; // update client, no neighbour updates

    private static boolean started;

    private BaseBuilder() {
    }

    /** Builds or upgrades the base once per server run. */
    public static void start(MinecraftServer server) {
        // The flag is static, so once it is set no later call in this server process builds again,
        // except after the import failure below clears it.
        if (!FultonConfig.get().motherBase.build || started) {
            return;
        }
        RosterData data = Roster.get(server);
        // The base is already at the current layout, so mark this run done and skip the level
        // lookup on later calls.
        if (data.built && data.layout >= LAYOUT) {
            started = true;
            return;
        }
        ServerLevel level = MotherBase.level(server);
        // No base level yet: return without setting the flag so a later call tries again.
        if (level == null) {
            return;
        }
        // Layouts below 3 are not upgraded; they fall through and the whole base is pasted again.
        if (data.built && data.layout >= 3) {
            // An older built base: keep it and add the newer parts in place.
            started = true;
            // The animal platform is rebuilt for any layout below 8, and the warehouse only for
            // layouts below 6.
            if (data.layout < 8) {
                AnimalPlatform.build(level);
                FultonMod.LOG.info("Mother Base animal platform rebuilt");
            }
            if (data.layout < 6) {
                Warehouse.build(level);
            }
            data.layout = LAYOUT;
            data.setDirty();
            return;
        }

        // Set before the paste so that a call made while the paste is running does nothing.
        started = true;
        // Cleared first, so the roster shows a finished base only once the paste below has
        // succeeded.
        data.built = false;
        data.feetY = FEET;
        long begun = System.currentTimeMillis();
        // Chunks must be loaded and the areas cleared before the paste writes into them.
        prepare(level);
        int placed;
        try {
            placed = ImportedBase.paste(level);
        } catch (IOException e) {
            started = false; // allow another attempt
            FultonMod.LOG.error("Mother Base import failed", e);
            return;
        }
        AnimalPlatform.build(level);
        Warehouse.build(level);
        // These are set only after every part is placed, so a failed import leaves the base
        // unbuilt and it is retried.
        data.built = true;
        data.layout = LAYOUT;
        data.feetY = FEET;
        data.setDirty();
        FultonMod.LOG.info("Mother Base import finished, {} blocks, {} ms", placed,
                System.currentTimeMillis() - begun);
    }

    /** No per-tick work; the base is static once built. */
    public static void tick(MinecraftServer server) {
    }

    /** Loads the chunks around the base, clears the building areas and lays the water level. */
    private static void prepare(ServerLevel level) {
        // Make sure the chunks exist before blocks are set in them.
        for (int cx = -4; cx <= 12; cx++) {
            // That is 17 by 17 chunks, blocks -64 to 207 on both axes, which holds every box
            // filled below.
            for (int cz = -4; cz <= 12; cz++) {
                level.getChunk(cx, cz);
            }
        }
        BlockState air = Blocks.AIR.defaultBlockState();
        // Clear everything non-air above sea level in the building areas.
        fill(level, -36, 36, -44, 30, 63, 100, air, false);
        // Only non-air blocks are written, so an area that is already empty costs reads but no
        // writes.
        fill(level, 48, 108, -26, 24, 63, 100, air, false);
        fill(level, 28, 56, -4, 4, 63, 80, air, false);
        // Forced, so every block at y 62 becomes water: 221 by 231 columns, 51,051 blocks.
        fill(level, -40, 180, -50, 180, 62, 62, Blocks.WATER.defaultBlockState(), true);
    }

    /** Sets every block in the box to {@code state}; unless {@code force}, only where the block is not air. */
    private static void fill(ServerLevel level, int x0, int x1, int z0, int z1, int y0, int y1,
            BlockState state, boolean force) {
        // One mutable position serves the whole box.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    pos.set(x, y, z);
                    // Without force, air is never written; with force, every block in the box is
                    // set, including air.
                    if (force || !level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, state, FLAGS);
                    }
                }
            }
        }
    }
}
