/*
 * Extracts a block volume marked with the glue gun by lifting its blocks into a swirling vortex
 * and rebuilding them at Mother Base. open checks the player's situation and takes the mark; pull
 * scans and orders the blocks and registers a Job in the static JOBS list, with a WormholePortal
 * entity at the vortex mouth; the server tick advances every Job until it reports done. Each Job
 * runs three phases in order: OPEN grows the portal radius, LIFT removes blocks from the world and
 * flies them as block displays (Mote) into the mouth, and CLOSE shrinks the portal and hands the
 * Piece list to StructureYard. On server stop every Job is driven to completion at once.
 */
package dev.fulton.motherbase.extract;

import com.mojang.math.Transformation;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.StructureYard;
import dev.fulton.motherbase.net.Packets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pulls a glue-marked structure up through a staged wormhole vortex and sends it to Mother Base.
 */
public final class Wormhole {
    /**
     * Job phases, which a Job only ever steps forward through.
     */
    private static final int OPEN  = 0;
    private static final int LIFT  = 1;
    private static final int CLOSE = 2;
    /**
     * Block update flags passed to setBlock when a launched block is cleared.
     */
    private static final int FLAGS = 50;

    /** Running extraction jobs. */
    private static final List<Job> JOBS = new ArrayList<>();

    /** One captured block with its state and block entity data. */
    public static final class Piece {
        private final BlockPos pos;
        /**
         * state and tag are overwritten at launch with whatever then stands at pos, so a launched
         * piece carries its launch-time block, which may be air.
         */
        private BlockState state;
        private CompoundTag tag;
        private boolean gone;

        private Piece(BlockPos pos, BlockState state, CompoundTag tag) {
            this.pos = pos;
            this.state = state;
            this.tag = tag;
        }

        public int x() { return pos.getX(); }
        public int y() { return pos.getY(); }
        public int z() { return pos.getZ(); }
        public BlockState state() { return state; }
        public CompoundTag tag() { return tag; }
    }

    private Wormhole() {
    }

    /** Player entry point. */
    public static void open(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // Extraction only starts away from Mother Base, and only once the Mother Base level exists
        // on this server.
        if (MotherBase.isHome(level)) {
            FultonMod.tell(player, "The wormhole extracts a glued structure from the field.");
            return;
        }

        MinecraftServer server = player.level().getServer();
        if (MotherBase.level(server) == null) {
            FultonMod.tell(player, "Mother Base is not ready.");
            return;
        }

        // Taking the mark consumes it; only the OCCUPIED result puts it back, so the player can
        // retry after stepping off.
        ClayMarks.Volume volume = ClayMarks.take(level, pos);
        if (volume == null) {
            FultonMod.tell(player, "Mark the structure with the glue gun first. "
                    + "Shift-right-click one corner, then right-click the opposite one.");
            return;
        }

        switch (pull(level, player.getUUID(), volume.minX, volume.minY, volume.minZ,
                volume.maxX, volume.maxY, volume.maxZ, null)) {
            case STARTED -> FultonMod.tell(player, "The wormhole is pulling the structure up.");
            case EMPTY -> FultonMod.tell(player, "That glue mark is empty.");
            case OCCUPIED -> {
                FultonMod.tell(player, "Step off the structure first.");
                ClayMarks.restore(level, volume);
            }
        }
    }

    public enum Pull { STARTED, EMPTY, OCCUPIED }

    /** Queue a glue-marked structure. Blocks stay in place until the vortex lifts them. */
    public static Pull pull(ServerLevel level, UUID owner,
                            int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                            String name) {
        // Integer.MIN_VALUE in all three home coordinates means no recorded pad.
        return pull(level, owner, minX, minY, minZ, maxX, maxY, maxZ, name,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /** Queue a structure. When `homeX != MIN_VALUE`, try the recorded Mother Base pad first. */
    public static Pull pull(ServerLevel level, UUID owner,
                            int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                            String name, int homeX, int homeY, int homeZ) {
        // Scans from the bottom layer up. Air and bedrock are skipped and stay where they are.
        // Block entity data is saved now and read again when each block launches, which is
        // also when it is removed.
        List<Piece> captured = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.isAir() || state.is(Blocks.BEDROCK)) {
                        continue;
                    }

                    // cursor is mutable and reused across the scan, so each kept position is
                    // copied.
                    BlockPos immutable = cursor.immutable();
                    CompoundTag tag = null;
                    BlockEntity blockEntity = level.getBlockEntity(immutable);
                    if (blockEntity != null) {
                        tag = blockEntity.saveWithFullMetadata(level.registryAccess());
                    }
                    captured.add(new Piece(immutable, state, tag));
                }
            }
        }

        // EMPTY is decided before the player check, so a volume of only air and bedrock never
        // reports OCCUPIED.
        if (captured.isEmpty()) {
            return Pull.EMPTY;
        }

        // Bounds are inclusive block coordinates, so the box reaches max + 1 to cover the last
        // block fully.
        AABB volume = new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
        if (!level.getEntitiesOfClass(Player.class, volume).isEmpty()) {
            return Pull.OCCUPIED;
        }

        // Widest side in blocks: x from 0 to 4 and z from 0 to 2 gives 5.
        double horizontalSpan = Math.max(maxX - minX + 1, maxZ - minZ + 1);
        // Horizontal centre in world units: x from 0 to 4 gives (0 + 4 + 1) * 0.5 = 2.5, the
        // middle of the third block.
        double cx = (minX + maxX + 1) * 0.5;
        double cz = (minZ + maxZ + 1) * 0.5;
        // Orders by lowest layer first, then within a layer by the squared distance of each block
        // centre from the centre, farthest first because db is compared before da; with centre
        // 2.5, a block at x = 0 (distance 2) launches before one at x = 2 (distance 0).
        captured.sort((a, b) -> {
            int byLayer = Integer.compare(a.y(), b.y());
            if (byLayer != 0) {
                return byLayer;
            }

            double da = (a.x() + 0.5 - cx) * (a.x() + 0.5 - cx)
                + (a.z() + 0.5 - cz) * (a.z() + 0.5 - cz);
            double db = (b.x() + 0.5 - cx) * (b.x() + 0.5 - cx)
                + (b.z() + 0.5 - cz) * (b.z() + 0.5 - cz);
            return Double.compare(db, da);
        });

        // Full vortex radius: a 5-wide footprint gives 5 * 0.42 = 2.1, while a 3-wide one gives
        // 1.26 and is raised to the 1.8 floor.
        double radiusFull = Math.max(1.8, horizontalSpan * 0.42);
        // The mouth sits 4.2 above the top layer's block coordinate, and every Mote ends just
        // under it.
        double mouth = maxY + 4.2;
        Job job = new Job(level, owner, captured, minX, minY, minZ, maxX, maxY, maxZ,
                cx, cz, radiusFull, mouth);
        job.name = name;
        job.homeX = homeX;
        job.homeY = homeY;
        job.homeZ = homeZ;
        JOBS.add(job);
        // The portal starts at radius 0.2, matching its synced default, and Job.tick resizes it
        // from then on.
        WormholePortal portal = new WormholePortal(level);
        portal.sync(job.cx, mouth, job.cz, 0.2F);
        level.addFreshEntity(portal);
        job.portal = portal;
        level.playSound(null, job.cx, mouth, job.cz,
                ModSounds.WORMHOLE_OPEN, SoundSource.BLOCKS, 1.0F, 1.0F);
        return Pull.STARTED;
    }

    /** Server tick entry point. */
    public static void tick(MinecraftServer server) {
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            // A Job returns true only once, after its CLOSE phase has handed the structure to
            // StructureYard, and it is then dropped.
            if (it.next().tick(server)) {
                it.remove();
            }
        }
    }

    /** Server stopping: each running job is run to its end now, so the blocks it lifted reach Mother Base. */
    public static void stopping(MinecraftServer server) {
        for (Job job : JOBS) {
            // This loop ends because LIFT stops at its safety limit at the latest and CLOSE always
            // ends after 12 ticks; the last tick also discards the portal and delivers the
            // structure.
            while (!job.tick(server)) { }
        }
        JOBS.clear();
    }

    private static final class Job {
        private final ServerLevel level;
        private final UUID owner;
        private final List<Piece> pieces;
        private final int minX;
        private final int minY;
        private final int minZ;
        private final int maxX;
        private final int maxY;
        private final int maxZ;
        private final double cx;
        private final double cz;
        private final double radiusFull;
        private final double mouth;

        /**
         * Motes in the air, never more than the cap set in lift.
         */
        private final List<Mote> flying = new ArrayList<>();

        private int phase = OPEN;
        /**
         * Ticks spent in the current phase, reset to 0 on each phase change.
         */
        private int phaseAge;
        /**
         * Index of the next Piece to launch; every piece before it has already been launched.
         */
        private int next;
        private String name;
        /** MIN_VALUE means there is no recorded Mother Base pad. */
        private int homeX = Integer.MIN_VALUE;
        private int homeY = Integer.MIN_VALUE;
        private int homeZ = Integer.MIN_VALUE;
        private WormholePortal portal;

        private Job(ServerLevel level, UUID owner, List<Piece> pieces,
                    int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                    double cx, double cz, double radiusFull, double mouth) {
            this.level = level;
            this.owner = owner;
            this.pieces = pieces;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            this.cx = cx;
            this.cz = cz;
            this.radiusFull = radiusFull;
            this.mouth = mouth;
        }

        /** Return true when the whole job is finished and can be removed. */
        private boolean tick(MinecraftServer server) {
            // In OPEN the radius rises linearly over 8 ticks, so age 4 gives half of radiusFull,
            // and the tick that switches to LIFT already shows the full radius.
            phaseAge++;
            double radius = radiusFull;
            if (phase == OPEN) {
                radius = radiusFull * Math.min(1.0, phaseAge / 8.0);
                if (phaseAge >= 8) {
                    phase = LIFT;
                    phaseAge = 0;
                }
            } else if (phase == LIFT) {
                lift();

                if (phaseAge % 3 == 0) {
                    level.sendParticles(ParticleTypes.FLAME, true, true,
                        cx, mouth, cz, 5, radius * 0.9, 0.15, radius * 0.9, 0.02);
                }
                if (phaseAge % 7 == 0) {
                    level.sendParticles(ParticleTypes.LAVA, true, true,
                        cx, mouth, cz, 1, radius * 0.7, 0.1, radius * 0.7, 0.0);
                }

                // Upper bound on the LIFT phase: 100 pieces allow 100 * 6 + 200 = 800 ticks.
                int safetyTicks = pieces.size() * 6 + 200;
                if ((next >= pieces.size() && flying.isEmpty()) || phaseAge > safetyTicks) {
                    // Remove any displays still in flight.
                    discardFlying();
                    phase = CLOSE;
                    phaseAge = 0;
                }
            } else {
                // CLOSE shrinks the radius quadratically over 12 ticks: with radiusFull 2.1, age 6
                // gives t = 0.5 and 2.1 * 0.25 = 0.525, and the 0.15 floor keeps the last ticks
                // visible.
                double t = Math.min(1.0, phaseAge / 12.0);
                radius = radiusFull * (1.0 - t) * (1.0 - t);
                if (radius < 0.15) {
                    radius = 0.15;
                }

                level.sendParticles(ParticleTypes.FLAME, true, true,
                    cx, mouth, cz, 12, radius, 0.25, radius, 0.04);
                level.sendParticles(ParticleTypes.LAVA, true, true,
                    cx, mouth, cz, 3, radius * 0.5, 0.15, radius * 0.5, 0.0);
                if (phaseAge >= 12) {
                    level.sendParticles(ParticleTypes.FLAME, true, true,
                        cx, mouth, cz, 24, 0.5, 0.3, 0.5, 0.06);
                    level.sendParticles(ParticleTypes.LAVA, true, true,
                        cx, mouth, cz, 8, 0.35, 0.2, 0.35, 0.0);
                    level.playSound(null, cx, mouth, cz,
                        ModSounds.WORMHOLE_CLOSE, SoundSource.BLOCKS, 1.0F, 1.0F);
                    if (portal != null) {
                        portal.discard();
                    }

                    // Try the recorded pad first, otherwise paste to a new spot.
                    boolean restored = homeX != Integer.MIN_VALUE
                        && StructureYard.restore(server, owner, pieces, minX, minY, minZ, maxX, maxZ,
                            name, homeX, homeY, homeZ);
                    boolean ok = restored
                        ? true
                        : StructureYard.paste(server, owner, pieces, minX, minY, minZ, maxX, maxZ, name);

                    ServerPlayer who = server.getPlayerList().getPlayer(owner);
                    if (who != null) {
                        String label = name == null || name.isEmpty() ? "The structure" : name;
                        // Messages are chosen in this order: failure, then pad restored, then pad
                        // recorded but a new spot used, then no pad at all.
                        String note = !ok
                            ? "The wormhole closed, but Mother Base could not take the structure."
                            : restored
                                ? label + " is back on its pad at Mother Base."
                                : homeX != Integer.MIN_VALUE
                                    ? label + " found its pad taken, so it got a new one at Mother Base."
                                    : "The structure came out at Mother Base, south of the animal pens.";
                        FultonMod.tell(who, note);
                        Packets.sendRoster(who, false);
                    }
                    // Returning here skips the portal sync below, since the portal has just been
                    // discarded.
                    return true;
                }
            }

            if (portal != null) {
                portal.sync(cx, mouth, cz, (float) radius);
            }
            return false;
        }

        private void lift() {
            // Larger structures launch more blocks per tick and allow more in flight.
            int rate = Math.max(1, Math.min(pieces.size() > 1_200 ? 28 : 10,
                Math.max(1, pieces.size() / 12)));
            int cap = pieces.size() > 1_200 ? 64 : 40;
            int spawned = 0;
            // Stops at the end of the list, at the in-flight cap or at the per-tick rate,
            // whichever comes first; new motes are stepped in the same tick.
            while (next < pieces.size()
                && flying.size() < cap
                && spawned < rate) {
                launch(pieces.get(next++));
                spawned++;
            }

            Iterator<Mote> it = flying.iterator();
            while (it.hasNext()) {
                if (it.next().step()) {
                    it.remove();
                }
            }
        }

        private void launch(Piece piece) {
            piece.gone = true;
            BlockPos origin = piece.pos;
            // The block may have changed since the scan: what stands there now is what goes, and
            // an emptied cell sends nothing.
            piece.state = level.getBlockState(origin);
            BlockEntity blockEntity = level.getBlockEntity(origin);
            piece.tag = blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
            if (piece.state.isAir()) return;
            // Cleared before the display is created, so if creation fails the block is already
            // gone and only its Piece keeps it.
            level.setBlock(origin, Blocks.AIR.defaultBlockState(), FLAGS);

            Display.BlockDisplay display = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.EVENT);
            if (display == null) {
                return;
            }

            // The flight starts at the block centre, while the display itself is placed by its
            // corner, hence setPos with the raw origin.
            double startX = origin.getX() + 0.5;
            double startY = origin.getY() + 0.5;
            double startZ = origin.getZ() + 0.5;
            display.setBlockState(piece.state);
            display.setNoGravity(true);
            display.setViewRange(64.0F);
            display.setBillboardConstraints(Display.BillboardConstraints.FIXED);
            display.setPosRotInterpolationDuration(1);
            display.setTransformationInterpolationDuration(1);
            display.setPos(origin.getX(), origin.getY(), origin.getZ());
            level.addFreshEntity(display);

            // Polar position of the block centre around the vortex axis, from which its Mote
            // spirals inward.
            double dx = startX - cx;
            double dz = startZ - cz;
            flying.add(new Mote(display, startX, startY, startZ,
                Math.atan2(dz, dx), Math.sqrt(dx * dx + dz * dz)));

            // A small flame puff at the source block.
            level.sendParticles(ParticleTypes.FLAME, true, true, startX, startY, startZ,
                2, 0.05, 0.05, 0.05, 0.01);
        }

        private void discardFlying() {
            // Only the visuals are removed; the Piece entries of these blocks stay in the list
            // that goes to StructureYard.
            for (Mote mote : flying) {
                if (mote.display != null) {
                    mote.display.discard();
                }
            }
            flying.clear();
        }

        /** One block's ascent from its origin to the mouth. */
        private final class Mote {
            private final Display.BlockDisplay display;
            private final double x0;
            private final double y0;
            private final double z0;
            private final double angle;
            private final double distance;
            /**
             * Flight length in ticks.
             */
            private final int life;
            private int age;

            private Mote(Display.BlockDisplay display, double x0, double y0, double z0,
                         double angle, double distance) {
                this.display = display;
                this.x0 = x0;
                this.y0 = y0;
                this.z0 = z0;
                this.angle = angle;
                this.distance = distance;
                // distance is never negative, so life runs from 14 ticks at the axis up to the 22
                // cap from distance 8 on; distance 3 gives 17.
                this.life = (int) Math.clamp(14.0 + distance, 12.0, 22.0);
            }

            /** Return true when the block has reached the mouth. */
            private boolean step() {
                age++;
                float t = Math.min(1.0F, age / (float) life);
                // s is the smoothstep of t, so the motion eases in and out; at t = 0.5, s is also
                // 0.5.
                float s = t * t * (3.0F - 2.0F * t);
                // The block turns 3.4 radians around the axis while its orbit radius falls to zero
                // and it rises to 0.3 below the mouth.
                double swirl = angle + s * 3.4;
                double orbit = distance * (1.0 - s);
                double x = cx + Math.cos(swirl) * orbit;
                double z = cz + Math.sin(swirl) * orbit;
                double y = y0 + (mouth - 0.3 - y0) * s;
                // Scale drops from 1 to 1 - 0.94 = 0.06 at the end, so the 0.04 floor is not
                // reached; offset keeps the shrunken block centred in its unit cell.
                float shrink = Math.max(0.04F, 1.0F - s * s * 0.94F);
                float offset = 0.5F - shrink * 0.5F;

                display.setPosRotInterpolationDuration(1);
                display.setTransformationInterpolationDuration(1);
                display.setTransformation(new Transformation(new Vector3f(offset, offset, offset),
                    new Quaternionf(), new Vector3f(shrink, shrink, shrink), new Quaternionf()));
                // The display is placed by its corner, so half a block is subtracted to put its
                // centre on the path.
                display.setPos(x - 0.5, y - 0.5, z - 0.5);

                // t reaches 1 when age reaches life; the block then bursts at the mouth and its
                // display is removed.
                if (t < 1.0F) {
                    return false;
                }

                level.sendParticles(ParticleTypes.FLAME, true, true, cx, mouth, cz,
                    3, 0.2, 0.08, 0.2, 0.02);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, display.getBlockState()),
                    true, true, x, y, z, 4, 0.12, 0.08, 0.12, 0.02);
                display.discard();
                return true;
            }
        }
    }
}
