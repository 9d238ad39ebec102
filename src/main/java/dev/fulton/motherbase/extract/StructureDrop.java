/*
 * Moves a structure kept on the Mother Base pier to a spot in the field, a few blocks per server
 * tick. deploy checks the drop zone, snapshots every non-air pier block into a Piece, and orders
 * the pieces bottom-up and centre-outward. It then opens a portal entity and queues a Job. tick
 * advances each Job through open, build and close phases. During build, pieces are lifted off the
 * pier and fly as block displays along a spiral from the portal mouth to their destination, where
 * they are placed with their block entity data. JOBS and BUSY are shared static state, and BUSY
 * blocks a second deploy of a structure while its job runs.
 */
package dev.fulton.motherbase.extract;

import com.mojang.math.Transformation;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.DeployedRecords;
import dev.fulton.motherbase.base.StructureYard;
import dev.fulton.motherbase.net.Packets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class StructureDrop {

    /**
     * Job phases in the order a job passes through them; phaseAge restarts at zero on each change.
     */
    private static final int OPEN = 0;
    private static final int BUILD = 1;
    private static final int CLOSE = 2;

    // Block update flags for clearing the pier and for placing at the destination.
    private static final int PIER_FLAGS = 306;
    private static final int PLACE_FLAGS = 18;

    /**
     * Running deployments, advanced in list order by tick and dropped once their own tick returns
     * true.
     */
    private static final List<Job> JOBS = new ArrayList<>();
    /**
     * Ids of structures with a running job, added with the job and removed when it ends, so deploy
     * and isBusy refuse the same structure meanwhile.
     */
    private static final Set<UUID> BUSY = new HashSet<>();

    private StructureDrop() {
    }

    public static boolean isBusy(final UUID structure) {
        return BUSY.contains(structure);
    }

    /**
     * Returns false after telling the player why, or true once the job is queued. The footprint is
     * first centred on the target: width 5 at target x 100 gives ox 98, spanning 98 to 102.
     */
    public static boolean deploy(final ServerPlayer player, final ServerLevel level, final StructureYard.Kept kept, final BlockPos target) {
        if (BUSY.contains(kept.id)) return false;
        if (MotherBase.isHome(level)) {
            FultonMod.tell(player, kept.name + " is already at Mother Base. Deploy it in the field.");
            return false;
        }
        final ServerLevel home = MotherBase.level(level.getServer());
        if (home == null) {
            FultonMod.tell(player, "Mother Base is not ready.");
            return false;
        }

        int ox = target.getX() - kept.width / 2;
        int oy = target.getY();
        int oz = target.getZ() - kept.depth / 2;
        AABB box = new AABB(ox, oy, oz, ox + kept.width, oy + kept.height, oz + kept.depth);
        // If a player stands in the centred box, the box is moved so one edge sits on the target
        // and it extends the way the deploying player faces. Facing south sets oz to target z, and
        // north makes the box end at target z. East and every other direction use the x axis the
        // same way, and the result is checked again below.
        if (!level.getEntitiesOfClass(Player.class, box).isEmpty()) {
            switch (player.getDirection()) {
                case SOUTH -> oz = target.getZ();
                case NORTH -> oz = target.getZ() - kept.depth + 1;
                case EAST -> ox = target.getX();
                default -> ox = target.getX() - kept.width + 1;
            }
            box = new AABB(ox, oy, oz, ox + kept.width, oy + kept.height, oz + kept.depth);
        }
        if (!level.getEntitiesOfClass(Player.class, box).isEmpty()) {
            FultonMod.tell(player, "Stand clear of the drop zone. " + kept.name + " needs " + kept.width + " x " + kept.depth + ".");
            return false;
        }

        // The top of the structure, oy plus height, must not pass the level's max Y, and the base
        // must not lie below its min Y.
        if (oy + kept.height > level.getMaxY() || oy < level.getMinY()) {
            FultonMod.tell(player, kept.name + " does not fit at that height.");
            return false;
        }

        final List<Piece> pieces = new ArrayList<>();
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan runs layer by layer over the kept region on the home level and keeps only
        // non-air cells. Each cell is paired with its destination cell at the same offset from the
        // drop origin.
        for (int y = 0; y < kept.height; y++) {
            for (int x = 0; x < kept.width; x++) {
                for (int z = 0; z < kept.depth; z++) {
                    cursor.set(kept.x + x, kept.y + y, kept.z + z);
                    // Loads the chunk holding the cell (block coordinates shifted right by 4) so
                    // the read sees real blocks.
                    home.getChunk(cursor.getX() >> 4, cursor.getZ() >> 4);
                    final BlockState state = home.getBlockState(cursor);
                    if (state.isAir()) continue;
                    final BlockEntity entity = home.getBlockEntity(cursor);
                    final CompoundTag tag = entity == null ? null : entity.saveWithFullMetadata(home.registryAccess());
                    pieces.add(new Piece(
                            cursor.immutable(),
                            new BlockPos(ox + x, oy + y, oz + z),
                            state,
                            tag));
                }
            }
        }
        if (pieces.isEmpty()) {
            FultonMod.tell(player, kept.name + " has no blocks left on the pier.");
            return false;
        }

        final double cx = ox + kept.width * 0.5;
        final double cz = oz + kept.depth * 0.5;
        // Lower destination layers come first, and within a layer cells nearer the footprint
        // centre come first, so the structure lands from the ground up and grows outward.
        pieces.sort((a, b) -> {
            final int floor = Integer.compare(a.dest.getY(), b.dest.getY());
            return floor != 0 ? floor : Double.compare(a.flat(cx, cz), b.flat(cx, cz));
        });
        // Full portal radius grows with the footprint but never drops below 1.8: a 5 by 3
        // structure gives 5 * 0.42 = 2.1, a 3 by 3 gives 1.8. The mouth hangs 4.2 blocks above the
        // structure's top.
        final double radius = Math.max(1.8, Math.max(kept.width, kept.depth) * 0.42);
        final double mouth = oy + kept.height + 4.2;
        final Job job = new Job(level, home, player.getUUID(), kept, pieces, cx, cz, radius, mouth);
        job.origin = new BlockPos(ox, oy, oz);
        // The portal starts nearly closed at radius 0.2; Job.tick widens it each tick.
        final WormholePortal portal = new WormholePortal(level);
        portal.sync(cx, mouth, cz, 0.2f);
        level.addFreshEntity(portal);
        job.portal = portal;
        JOBS.add(job);
        BUSY.add(kept.id);

        level.playSound(null, cx, mouth, cz, ModSounds.WORMHOLE_OPEN, SoundSource.BLOCKS, 1.0f, 1.0f);
        FultonMod.tell(player, "Wormhole open. " + kept.name + " is coming through.");
        return true;
    }

    /**
     * A finished job frees its structure id before leaving the list, so the structure can be
     * deployed again.
     */
    public static void tick(final MinecraftServer server) {
        final Iterator<Job> iterator = JOBS.iterator();
        while (iterator.hasNext()) {
            final Job job = iterator.next();
            if (job.tick(server)) {
                BUSY.remove(job.kept.id);
                iterator.remove();
            }
        }
    }

    /** Server stopping: each running job is run to its end now, so the blocks it took off the pier are placed. */
    public static void stopping(final MinecraftServer server) {
        // Each tick call raises phaseAge, so the build safety limit and the twelve-tick close end
        // this loop.
        for (final Job job : JOBS) {
            while (!job.tick(server)) { }
        }
        JOBS.clear();
        BUSY.clear();
    }

    /**
     * A pier cell and its destination; state and tag are read again at launch, so the scan's
     * copies are only provisional.
     */
    private static final class Piece {
        private final BlockPos pier;
        private final BlockPos dest;
        private BlockState state;
        private CompoundTag tag;

        private Piece(final BlockPos pier, final BlockPos dest, final BlockState state, final CompoundTag tag) {
            this.pier = pier;
            this.dest = dest;
            this.state = state;
            this.tag = tag;
        }

        /**
         * Squared horizontal distance from the destination cell's centre to the footprint centre,
         * used only to order pieces. Destination x 98 with cx 100.5 gives dx -2.
         */
        private double flat(final double cx, final double cz) {
            final double dx = dest.getX() + 0.5 - cx;
            final double dz = dest.getZ() + 0.5 - cz;
            return dx * dx + dz * dz;
        }
    }

    /**
     * next indexes the next piece to launch, placed counts blocks actually set in the field, and
     * origin is the drop corner that deploy sets after construction.
     */
    private static final class Job {
        private final ServerLevel level;
        private final ServerLevel home;
        private final UUID owner;
        private final StructureYard.Kept kept;
        private final List<Piece> pieces;
        private final double cx;
        private final double cz;
        private final double radiusFull;
        private final double mouth;
        private final List<Mote> flying = new ArrayList<>();
        private int phase = OPEN;
        private int phaseAge;
        private int next;
        private int placed;
        private BlockPos origin;
        private WormholePortal portal;

        private Job(final ServerLevel level, final ServerLevel home, final UUID owner, final StructureYard.Kept kept,
                final List<Piece> pieces, final double cx, final double cz, final double radiusFull, final double mouth) {
            this.level = level;
            this.home = home;
            this.owner = owner;
            this.kept = kept;
            this.pieces = pieces;
            this.cx = cx;
            this.cz = cz;
            this.radiusFull = radiusFull;
            this.mouth = mouth;
        }

        /**
         * Returns true when the job is done. A job whose field level is no longer known to the
         * server ends at once.
         */
        private boolean tick(final MinecraftServer server) {
            if (server.getLevel(level.dimension()) == null) return true;
            phaseAge++;
            double radius = radiusFull;

            if (phase == OPEN) {
                // The portal opens linearly over eight ticks, so at age 4 it is at half radius,
                // and the job then moves to build.
                radius = radiusFull * Math.min(1.0, phaseAge / 8.0);
                if (phaseAge >= 8) {
                    phase = BUILD;
                    phaseAge = 0;
                }
            } else if (phase == BUILD) {
                build();
                if (phaseAge % 3 == 0) {
                    level.sendParticles(ParticleTypes.FLAME, true, true, cx, mouth, cz, 5, radius * 0.9, 0.15, radius * 0.9, 0.02);
                }
                if (phaseAge % 7 == 0) {
                    level.sendParticles(ParticleTypes.LAVA, true, true, cx, mouth, cz, 1, radius * 0.7, 0.1, radius * 0.7, 0.0);
                }
                // Build ends when every piece has launched and landed, or after pieces * 6 + 200
                // ticks (800 for 100 pieces). Any motes still in flight are then placed at once.
                final int safety = pieces.size() * 6 + 200;
                if ((next >= pieces.size() && flying.isEmpty()) || phaseAge > safety) {
                    for (final Mote mote : flying) mote.land();
                    flying.clear();
                    phase = CLOSE;
                    phaseAge = 0;
                }
            } else {
                // The portal shrinks over twelve ticks with the square of the remaining time. At
                // age 6, t is 0.5 and the radius is a quarter of full, never below 0.15.
                final double t = Math.min(1.0, phaseAge / 12.0);
                radius = Math.max(0.15, radiusFull * (1.0 - t) * (1.0 - t));
                level.sendParticles(ParticleTypes.FLAME, true, true, cx, mouth, cz, 12, radius, 0.25, radius, 0.04);
                if (phaseAge >= 12) {
                    level.sendParticles(ParticleTypes.FLAME, true, true, cx, mouth, cz, 24, 0.5, 0.3, 0.5, 0.06);
                    level.sendParticles(ParticleTypes.LAVA, true, true, cx, mouth, cz, 8, 0.35, 0.2, 0.35, 0.0);
                    level.playSound(null, cx, mouth, cz, ModSounds.WORMHOLE_CLOSE, SoundSource.BLOCKS, 1.0f, 1.0f);
                    if (portal != null) portal.discard();
                    // The structure leaves the yard even if nothing was placed, but a deployment
                    // record is written only when at least one block landed.
                    StructureYard.remove(server, kept.id);
                    if (placed > 0) {
                        DeployedRecords.add(server, DeployedRecords.Entry.structure(
                                owner,
                                level.dimension().identifier().toString(),
                                kept.name,
                                origin.getX(), origin.getY(), origin.getZ(),
                                kept.width, kept.height, kept.depth,
                                kept.x, kept.y, kept.z));
                    }
                    final ServerPlayer player = server.getPlayerList().getPlayer(owner);
                    if (player != null) {
                        FultonMod.tell(player, kept.name + " is deployed (" + placed + " blocks).");
                        Packets.sendRoster(player, false);
                    }
                    return true;
                }
            }

            // The portal follows the current radius on every tick that does not end the job.
            if (portal != null) portal.sync(cx, mouth, cz, (float) radius);
            return false;
        }

        private void build() {
            // Pieces launched per tick are one twelfth of the total, clamped to 1..10, or to 1..28
            // above 1200 pieces. For example, 60 pieces give 5 per tick and 6000 give 28. cap
            // limits how many motes fly at once.
            final int rate = Math.max(1, Math.min(pieces.size() > 1200 ? 28 : 10, Math.max(1, pieces.size() / 12)));
            final int cap = pieces.size() > 1200 ? 64 : 40;
            int spawned = 0;
            while (next < pieces.size() && flying.size() < cap && spawned < rate) {
                launch(pieces.get(next++));
                spawned++;
            }
            final Iterator<Mote> iterator = flying.iterator();
            // Every flying mote moves one step, and those that have landed are dropped.
            while (iterator.hasNext()) {
                if (iterator.next().step()) iterator.remove();
            }
        }

        private void launch(final Piece piece) {
            // Loads the pier chunk before the fresh read below.
            home.getChunk(piece.pier.getX() >> 4, piece.pier.getZ() >> 4);
            // The pier may have changed since the scan: what stands there now is what flies, and
            // an emptied cell sends nothing.
            piece.state = home.getBlockState(piece.pier);
            final BlockEntity entity = home.getBlockEntity(piece.pier);
            piece.tag = entity == null ? null : entity.saveWithFullMetadata(home.registryAccess());
            // An air cell still counts as launched, because next has already moved past it, but it
            // is neither cleared nor placed.
            if (piece.state.isAir()) return;
            // The pier cell is emptied before the display spawns, so the block exists in one place
            // at a time.
            home.setBlock(piece.pier, Blocks.AIR.defaultBlockState(), PIER_FLAGS);

            // The display starts tiny at the mouth: scale 0.04 with a 0.48 offset keeps it centred
            // in its cell. If creation returns null, the mote still flies without a visual and
            // places its block.
            Display.BlockDisplay display = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.EVENT);
            if (display != null) {
                display.setBlockState(piece.state);
                display.setNoGravity(true);
                display.setViewRange(64.0f);
                display.setBillboardConstraints(Display.BillboardConstraints.FIXED);
                display.setPosRotInterpolationDuration(1);
                display.setTransformationInterpolationDuration(1);
                display.setTransformation(new Transformation(
                        new Vector3f(0.48f), new Quaternionf(),
                        new Vector3f(0.04f), new Quaternionf()));
                display.setPos(cx - 0.5, mouth - 0.8, cz - 0.5);
                level.addFreshEntity(display);
            }
            flying.add(new Mote(piece, display));
            level.sendParticles(ParticleTypes.FLAME, true, true, cx, mouth - 0.3, cz, 2, 0.2, 0.05, 0.2, 0.01);
        }

        private void place(final Piece piece) {
            final BlockPos dest = piece.dest;
            final BlockState there = level.getBlockState(dest);
            // Destination cells holding a block with negative destroy speed, such as bedrock, are
            // left alone and not counted.
            if (there.getDestroySpeed(level, dest) < 0.0f) return;

            // Any block entity at the destination is removed before the new state is set, so old
            // data does not carry over.
            level.removeBlockEntity(dest);
            level.setBlock(dest, piece.state, PLACE_FLAGS);
            placed++;

            if (piece.tag == null) return;
            final BlockEntity entity = level.getBlockEntity(dest);
            if (entity == null) return;
            // The saved data is copied and its x, y and z rewritten to the destination, so it
            // loads for the new cell rather than the pier. A load failure is logged and the plain
            // block stays.
            final CompoundTag tag = piece.tag.copy();
            tag.putInt("x", dest.getX());
            tag.putInt("y", dest.getY());
            tag.putInt("z", dest.getZ());
            try {
                entity.loadWithComponents(TagValueInput.create(
                        new ProblemReporter.Collector(), level.registryAccess(), tag));
                entity.setChanged();
                level.sendBlockUpdated(dest, piece.state, piece.state, Block.UPDATE_CLIENTS);
            } catch (final RuntimeException exception) {
                FultonMod.LOG.warn("Could not restore a block in {}", kept.name, exception);
            }
        }

        /**
         * One piece in flight. angle and distance are the destination's polar position around the
         * footprint centre. life is 14 plus distance clamped to 12..22 ticks: distance 3 gives 17,
         * distance 10 gives 22.
         */
        private final class Mote {
            private final Piece piece;
            private final Display.BlockDisplay display;
            private final double angle;
            private final double distance;
            private final int life;
            private int age;

            private Mote(final Piece piece, final Display.BlockDisplay display) {
                this.piece = piece;
                this.display = display;
                final double dx = piece.dest.getX() + 0.5 - cx;
                final double dz = piece.dest.getZ() + 0.5 - cz;
                this.angle = Math.atan2(dz, dx);
                this.distance = Math.sqrt(dx * dx + dz * dz);
                this.life = (int) Math.clamp(14.0 + distance, 12.0, 22.0);
            }

            /**
             * t is linear progress and s its smoothstep, 3t² − 2t³. The angle starts 3.4 radians
             * behind its end and unwinds while the distance grows from zero and the height falls
             * from just under the mouth to the destination centre. The scale rises from 0.06 to 1;
             * at s 0.5 it is 1 − 0.25 * 0.94 = 0.765, and shift keeps the scaled block centred.
             * Returns true once landed.
             */
            private boolean step() {
                age++;
                final float t = Math.min(1.0f, (float) age / life);
                final float s = t * t * (3.0f - 2.0f * t);
                final double ang = angle - (1.0 - s) * 3.4;
                final double dist = distance * s;
                final double x = cx + Math.cos(ang) * dist;
                final double z = cz + Math.sin(ang) * dist;
                final double y0 = piece.dest.getY() + 0.5;
                final double y = mouth - 0.3 + (y0 - (mouth - 0.3)) * s;
                final float grow = 1.0f - s;
                final float scale = Math.max(0.04f, 1.0f - grow * grow * 0.94f);
                final float shift = 0.5f - scale * 0.5f;
                if (display != null) {
                    display.setPosRotInterpolationDuration(1);
                    display.setTransformationInterpolationDuration(1);
                    display.setTransformation(new Transformation(
                            new Vector3f(shift, shift, shift), new Quaternionf(),
                            new Vector3f(scale, scale, scale), new Quaternionf()));
                    display.setPos(x - 0.5, y - 0.5, z - 0.5);
                }
                if (t < 1.0f) return false;

                land();
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, piece.state),
                        true, true, x, y, z, 4, 0.2, 0.1, 0.2, 0.02);
                return true;
            }

            /**
             * Also called by tick when build ends early, which places the block without finishing
             * the flight.
             */
            private void land() {
                place(piece);
                if (display != null) display.discard();
            }
        }
    }
}
