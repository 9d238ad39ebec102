package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The glue gun's marks for the wormhole, per world and per player.
 *
 * Marking is two corner placements, the way a schematic wand works: crouch-right-click one corner, then
 * right-click the diagonal. The wormhole then pulls exactly the marked cube.
 * Nothing here persists.
 */
public final class ClayMarks {

    /** Particle for a pending first corner. */
    private static final DustParticleOptions CORNER = new DustParticleOptions(0xE8A06A, 1.35F);
    /** Particle for the outline of a finished mark. */
    private static final DustParticleOptions EDGE = new DustParticleOptions(0xC4784A, 0.9F);

    /**
     * Keyed by level, so corners and marks in one dimension never pair with or show in another. An
     * entry is made on first use, and all are dropped when the server stops.
     */
    private static final Map<ServerLevel, WorldClay> WORLDS = new HashMap<>();

    private ClayMarks() {}

    /* ======================= marking ====================================================== */

    /** Corner taken. The block is untouched, marking never changes the world. */
    public static void firstCorner(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (MotherBase.isHome(level)) {
            FultonMod.tell(player, "The glue gun marks a build in the field.");
            return;
        }
        // Each player has one pending corner per level, so crouch-clicking again replaces it. The
        // stored copy is immutable so a mutable position passed in cannot shift afterwards.
        world(level).pending.put(player.getUUID(), pos.immutable());
        level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 0.7F, 0.9F);
        FultonMod.tell(player, "First corner set. Right-click the opposite corner.");
    }

    /** Diagonal taken, the cube exists. */
    public static void secondCorner(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (MotherBase.isHome(level)) {
            FultonMod.tell(player, "The glue gun marks a build in the field.");
            return;
        }
        WorldClay world = world(level);
        // Removing consumes the pending corner, so each first corner yields at most one mark.
        BlockPos first = world.pending.remove(player.getUUID());
        if (first == null) {
            FultonMod.tell(player, "Shift-right-click the first corner, then right-click the opposite one.");
            return;
        }
        // Corner order does not matter, because Volume.of sorts each axis into min and max.
        Volume volume = Volume.of(first, pos);
        // Marks may overlap or repeat. take() settles overlaps by choosing the newest.
        world.marks.add(volume);
        level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 0.9F, 0.65F);

        // Bounds are inclusive, hence the +1. Corners (0,64,0) and (4,66,9) report 5 by 3 by 10,
        // and clicking one block twice gives 1 by 1 by 1.
        int wide = volume.maxX - volume.minX + 1;
        int tall = volume.maxY - volume.minY + 1;
        int deep = volume.maxZ - volume.minZ + 1;
        FultonMod.tell(player,
                "Structure marked, " + wide + " by " + tall + " by " + deep + ". Right-click it with the wormhole.");
    }

    /** Lift the most recent mark containing {@code pos}, or null. Takes the box, not the blocks. Cost O(marks). */
    public static Volume take(ServerLevel level, BlockPos pos) {
        WorldClay world = WORLDS.get(level);
        if (world == null) {
            return null;
        }
        // The search runs newest first, so where marks overlap the most recently added one is
        // lifted.
        for (int i = world.marks.size() - 1; i >= 0; i--) {
            Volume volume = world.marks.get(i);
            if (volume.contains(pos)) {
                world.marks.remove(i);
                return volume;
            }
        }
        return null;
    }

    /** Put a previously taken mark back. */
    public static void restore(ServerLevel level, Volume volume) {
        // A null volume is ignored, so the result of take() can be passed back unchecked.
        if (volume != null) {
            // The mark is appended at the end, so a restored mark counts as the newest for later
            // take() calls.
            world(level).marks.add(volume);
        }
    }

    /* ======================= the glow ====================================================== */

    /** Draws pending corners and mark outlines with particles in every level that has any. */
    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            // This only reads the map, so a level is drawn only once something has been marked in
            // it.
            WorldClay world = WORLDS.get(level);
            if (world != null) {
                world.shimmer(level);
            }
        }
    }

    /** Server stopping: its levels' marks go with it. */
    public static void stopping() {
        WORLDS.clear();
    }

    private static WorldClay world(ServerLevel level) {
        return WORLDS.computeIfAbsent(level, ignored -> new WorldClay());
    }

    /** The marked region, inclusive on both corners. */
    public static final class Volume {
        public final int minX;
        public final int minY;
        public final int minZ;
        public final int maxX;
        public final int maxY;
        public final int maxZ;

        private Volume(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        private static Volume of(BlockPos a, BlockPos b) {
            return new Volume(
                    Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                    Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        }

        public boolean contains(BlockPos pos) {
            return pos.getX() >= minX && pos.getX() <= maxX
                    && pos.getY() >= minY && pos.getY() <= maxY
                    && pos.getZ() >= minZ && pos.getZ() <= maxZ;
        }
    }

    /** One dimension's worth of marking in progress and finished. */
    private static final class WorldClay {
        private final Map<UUID, BlockPos> pending = new HashMap<>();
        private final List<Volume> marks = new ArrayList<>();

        private void shimmer(ServerLevel level) {
            // Pending corners sit outside the particle budget, at two particles each.
            for (BlockPos corner : pending.values()) {
                level.sendParticles(CORNER, true, true, corner.getX() + 0.5, corner.getY() + 0.5, corner.getZ() + 0.5,
                        2, 0.2, 0.2, 0.2, 0.0);
            }
            // Twelve edges per mark, walked at a fixed particle budget. A huge cube thins out rather than flooding
            // the client, a small one still reads as a solid wireframe.
            int budget = 80;
            // The budget is shared in list order. Older marks draw first, and newer ones get
            // nothing once 80 sparks are spent.
            for (Volume volume : marks) {
                budget = outline(level, volume, budget);
                if (budget <= 0) {
                    break;
                }
            }
        }

        private static int outline(ServerLevel level, Volume volume, int budget) {
            int longest = Math.max(volume.maxX - volume.minX,
                    Math.max(volume.maxY - volume.minY, volume.maxZ - volume.minZ));
            // Spaces sparks so the longest edge gets about 25. Longest 100 gives step 4 with
            // sparks at 0, 4, … 100, and anything below 48 gives step 1. When step does not divide
            // an edge, the last spark stops short of the far corner.
            int step = Math.max(1, longest / 24);
            // These are the four edges parallel to X, at (minY,minZ), (minY,maxZ), (maxY,minZ) and
            // (maxY,maxZ). The Y and Z loops pick their edges the same way, so each corner is
            // sparked by three edges.
            for (int edge = 0; edge < 4 && budget > 0; edge++) {
                int y = edge < 2 ? volume.minY : volume.maxY;
                int z = edge % 2 == 0 ? volume.minZ : volume.maxZ;
                for (int x = volume.minX; x <= volume.maxX && budget > 0; x += step, budget--) {
                    spark(level, x, y, z);
                }
            }
            for (int edge = 0; edge < 4 && budget > 0; edge++) {
                int x = edge < 2 ? volume.minX : volume.maxX;
                int z = edge % 2 == 0 ? volume.minZ : volume.maxZ;
                for (int y = volume.minY; y <= volume.maxY && budget > 0; y += step, budget--) {
                    spark(level, x, y, z);
                }
            }
            for (int edge = 0; edge < 4 && budget > 0; edge++) {
                int x = edge < 2 ? volume.minX : volume.maxX;
                int y = edge % 2 == 0 ? volume.minY : volume.maxY;
                for (int z = volume.minZ; z <= volume.maxZ && budget > 0; z += step, budget--) {
                    spark(level, x, y, z);
                }
            }
            // The remainder goes back so the next mark draws from the same budget. Zero or less
            // stops the caller.
            return budget;
        }

        private static void spark(ServerLevel level, int x, int y, int z) {
            level.sendParticles(EDGE, true, true, x + 0.5, y + 0.5, z + 0.5, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }
}
