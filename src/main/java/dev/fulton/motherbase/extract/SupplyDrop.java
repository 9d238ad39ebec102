/*
 * Animates the delivery of a stored crate at a chosen block, using server-side display entities.
 * start resolves the crate's block state or item stack, spawns tracked part and parachute
 * displays, queues a Job and marks the crate id busy. tick must then be called once per server
 * tick to advance every queued job. Each Job moves through descend, fall, open, rest and fade by
 * updating its position, tilt and hinge-angle fields, and place re-poses every display from those
 * fields. When a job reports it is done, tick untracks its displays, clears the busy mark and
 * drops the job.
 */
package dev.fulton.motherbase.extract;

import com.mojang.math.Transformation;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.base.CargoStorage;
import dev.fulton.motherbase.item.ModItems;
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Server-side animation for delivered crates. A crate built from display
 * entities descends under a parachute, the parachute burns off near the
 * ground, the crate falls and bounces once, its walls and top flaps open
 * to reveal the contents, the crate is delivered, and after a rest the
 * whole display fades out.
 */
public final class SupplyDrop {
    /**
     * Half extents and height of the crate body in display-local units; wall and flap hinge lines
     * sit at these offsets, and HEIGHT is also the pivot for body tilt.
     */
    private static final float HALF_X = 0.70f;
    private static final float HALF_Z = 0.394f;
    private static final float HEIGHT = 1.0604f;

    /** Height above the ground at which the parachute burns off. */
    private static final double BURN_HEIGHT = 3.0;
    /**
     * Tick offsets within OPEN: the flaps swing over ages 8 to 18 and the walls over ages 16 to
     * 28. The walls settle until age 34, when delivery happens.
     */
    private static final int FLAPS_AT = 8;
    private static final int WALLS_AT = 16;
    private static final int WALLS_TICKS = 12;
    private static final int SETTLE_TICKS = 6;
    /** Ticks the opened crate rests before fading. */
    private static final int REST_TICKS = 80;
    private static final int FADE_TICKS = 12;
    private static final int CHUTE_BURN_TICKS = 30;

    /**
     * Phase codes. Every phase change resets age to 0, so each phase counts its own ticks; FADE is
     * handled by the switch's default branch.
     */
    private static final int DESCEND = 0, FALL = 1, OPEN = 2, REST = 3, FADE = 4;

    /**
     * Plain unsynchronized collections shared by start, tick and isBusy; BUSY holds crate ids and
     * JOBS holds the jobs for those ids.
     */
    private static final List<Job> JOBS = new ArrayList<>();
    private static final Set<UUID> BUSY = new HashSet<>();

    private SupplyDrop() {}

    /**
     * Stays true from a successful start until the job ends, which includes REST and FADE after
     * the crate has already been delivered.
     */
    public static boolean isBusy(final UUID crate) { return BUSY.contains(crate); }

    static boolean start(final ServerPlayer player, final ServerLevel level,
                         final CargoStorage.Crate crate, final BlockPos spot) {
        final boolean block = "block".equals(crate.kind);
        final BlockState state = block ? CargoLift.state(level, crate) : null;
        final ItemStack stack = block ? ItemStack.EMPTY : CargoLift.stack(level, crate);
        // A block crate needs a resolved state and an item crate a non-empty stack; otherwise
        // start returns false before spawning anything or touching JOBS and BUSY.
        if (block ? state == null : stack.isEmpty()) return false;

        final Job job = new Job(level, player.getUUID(), crate, spot.immutable(), state, stack);
        for (int i = 0; i < ModItems.crateParts.length; i++)
            job.parts[i] = CargoLift.track(BalloonLift.spawnMark(level, ModItems.crateParts[i],
                    job.x, job.y, job.z));
        job.chute = CargoLift.track(BalloonLift.spawnMark(level, ModItems.parachute,
                job.x, job.y, job.z));
        // Poses the fresh displays once right away, so they show the body transform before the
        // first tick runs.
        job.place();

        JOBS.add(job);
        BUSY.add(crate.id);
        BalloonLift.play(level, job.x, job.y, job.z, FultonConfig.get().sounds.deploy);
        return true;
    }

    public static void tick(final MinecraftServer server) {
        // An explicit iterator lets finished jobs be removed during the loop; each finished job
        // untracks its displays and frees its crate id before it is removed.
        final Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            final Job job = it.next();
            if (job.step(server)) {
                job.discard();
                BUSY.remove(job.crate.id);
                it.remove();
            }
        }
    }

    /** easeOutBack (overshoot ~10%) for the 10-tick flap pop. */
    private static float easeOutBack(final float t) {
        // At t=0 this gives 1 - 2.70158 + 1.70158 = 0, and at t=1 it gives 1. At t=0.5, u=-0.5
        // gives 1 - 0.3377 + 0.4254 ≈ 1.088, so the flap swings past its end angle mid-way.
        final float c1 = 1.70158f, c3 = c1 + 1f;
        final float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /** Transform rotating about X around a body-local hinge line. */
    private static Matrix4f hingeX(final float y, final float z, final float angle) {
        // Moves the hinge line to the origin, rotates, then moves it back, so points on the hinge
        // stay fixed while the rest of the panel swings.
        return new Matrix4f()
                .translate(0, y, z)
                .rotateX(angle)
                .translate(0, -y, -z);
    }

    /** Transform rotating about Z around a body-local hinge line. */
    private static Matrix4f hingeZ(final float x, final float angle) {
        return new Matrix4f()
                .translate(x, 0, 0)
                .rotateZ(angle)
                .translate(-x, 0, 0);
    }

    /**
     * State of one delivery animation. The step methods update the motion and angle fields, and
     * place reads them to pose the displays.
     */
    private static final class Job {
        private final ServerLevel level;
        private final UUID owner;
        private final CargoStorage.Crate crate;
        private final BlockPos spot;
        private final BlockState state;
        private final ItemStack stack;
        private final double x0, z0, ground;
        private final double windPhase;

        private final Display[] parts = new Display[ModItems.CRATE_PARTS.length];
        private Display chute, content;

        private double x, y, z;
        private double vy;
        private float pitch, roll;
        private float flap, wall, fade = 1f;
        private int phase = DESCEND, age;
        private boolean bounced;

        private boolean chuteBurning;
        private int chuteAge;
        private double chuteX, chuteY, chuteZ;

        private Job(final ServerLevel level, final UUID owner, final CargoStorage.Crate crate,
                    final BlockPos spot, final BlockState state, final ItemStack stack) {
            this.level = level;
            this.owner = owner;
            this.crate = crate;
            this.spot = spot;
            this.state = state;
            this.stack = stack;
            // Centre of the target block in X and Z; ground sits just above the block's bottom.
            x0 = spot.getX() + 0.5;
            z0 = spot.getZ() + 0.5;
            ground = spot.getY() + 0.01;
            // The low 10 bits of the crate id, divided by 80, give an offset from 0 to about
            // 12.79, so each crate sways differently but always the same way.
            windPhase = (crate.id.getLeastSignificantBits() & 1023) / 80.0;
            x = x0;
            y = spot.getY() + FultonConfig.get().extractionHeight;
            z = z0;
        }

        /**
         * Returns true only when the level is gone or the fade has finished; tick then discards
         * the job.
         */
        private boolean step(final MinecraftServer server) {
            // The level is no longer loaded: end without delivering.
            if (server.getLevel(level.dimension()) == null) return true;

            final FultonConfig config = FultonConfig.get();
            // Incremented before dispatch, so the first tick after a phase change sees age 1.
            age++;
            switch (phase) {
                case DESCEND -> descend(config);
                case FALL -> fall(config);
                case OPEN -> open(server, config);
                case REST -> {
                    if (age >= REST_TICKS) {
                        phase = FADE;
                        age = 0;
                        if (config.particles)
                            level.sendParticles(ParticleTypes.POOF, x, y + 0.2,
                                    z, 18, 1.0, 0.1, 1.0, 0.02);
                    }
                }
                default -> {
                    // fade scales only the crate parts in place; at age 6 it is 0.5, and at age 12
                    // the job ends.
                    fade = Math.max(0f, 1f - age / (float) FADE_TICKS);
                    if (age >= FADE_TICKS) return true;
                }
            }

            // The burning chute runs on its own counter alongside FALL and OPEN until its 30 ticks
            // are used up.
            if (chuteBurning) burnChute(config);
            place();
            return false;
        }

        private void descend(final FultonConfig config) {
            // The speed setting is per second and is divided by 20 ticks; for example, 4 blocks
            // per second drops 0.2 per tick.
            y -= config.deployBlocksPerSecond / 20.0;
            final double above = y - ground;
            // Gliding sway; the walk back to center completes during fall.
            final double swayPhase = age * 0.11 + windPhase;
            // Sway is 0.8 blocks when the crate is 23 or more blocks above the burn height and
            // falls linearly to zero at it; for example, 13 blocks above ground gives (10/20)*0.8
            // = 0.4.
            final double sway = 0.8 * Math.clamp((above - BURN_HEIGHT) / 20.0, 0, 1);
            x = x0 + Math.sin(swayPhase * 0.5) * sway;
            z = z0 + Math.cos(swayPhase * 0.43) * sway;
            pitch = (float) (Math.sin(swayPhase) * 0.07);
            roll = (float) (Math.cos(swayPhase * 0.83) * 0.06);

            // The fall starts with the current descent speed, so the crate does not jump in speed
            // when the chute goes.
            if (above <= BURN_HEIGHT) {
                this.phase = FALL;
                age = 0;
                vy = -config.deployBlocksPerSecond / 20.0;
                chuteBurning = true;
                chuteAge = 0;
                chuteX = x;
                // The burning chute detaches at the crate top plus 0.05, the same offset place
                // uses for the attached chute (1.0604 + 0.05 = 1.1104).
                chuteY = y + HEIGHT + 0.05;
                chuteZ = z;
                if (chute != null)
                    ((Display.ItemDisplay) chute).setItemStack(new ItemStack(ModItems.parachuteBurnt));
                sound(SoundEvents.FIRECHARGE_USE, chuteY + 3, 1f, 0.9f);
                if (config.particles)
                    level.sendParticles(ParticleTypes.FLAME, chuteX, chuteY + 3, chuteZ,
                            40, 0.8, 0.3, 0.8, 0.03);
            }
        }

        private void fall(final FultonConfig config) {
            // Settle onto dead-center during the free fall.
            x += (x0 - x) * 0.4;
            z += (z0 - z) * 0.4;
            // Tilt left over from the sway decays by 15 percent per tick while the crate falls.
            pitch *= 0.85f;
            roll *= 0.85f;
            // Gravity of 0.08 and drag of 0.98 per tick; for example, starting from -0.2 the next
            // speed is (-0.28)*0.98 = -0.2744.
            vy = (vy - 0.08) * 0.98;
            y += vy;
            // Still in the air: the landing handling below runs only once y reaches ground.
            if (y > ground) return;

            y = ground;
            final BlockState under = level.getBlockState(spot.below());
            if (config.particles) {
                // Block-colored dirt kick for non-air ground, then dust either way.
                if (!under.isAir())
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                            x, y + 0.05, z, 30, 0.7, 0.05, 0.5, 0.15);
                level.sendParticles(ParticleTypes.POOF, x, y + 0.1, z, 10, 0.6, 0.05, 0.4, 0.03);
            }
            // There is only one bounce, and only for an impact faster than 0.35 blocks per tick;
            // it returns 22 percent of the speed upward, so -0.5 becomes 0.11. The next landing
            // skips this branch and opens the crate.
            if (!bounced && vy < -0.35) {
                sound(SoundEvents.WOOD_FALL, y, 1.2f, 0.7f);
                sound(SoundEvents.GENERIC_BIG_FALL, y, 1.0f, 0.8f);
                BalloonLift.play(level, x, y, z, config.sounds.land);
                vy = -vy * 0.22;
                bounced = true;
                pitch = 0.05f;
                return;
            }
            // A slow landing, or the second landing after the bounce, stops all motion and starts
            // OPEN with age reset.
            vy = 0;
            pitch = 0;
            roll = 0;
            this.phase = OPEN;
            age = 0;
        }

        private void open(final MinecraftServer server, final FultonConfig config) {
            // At age 13, flapT is 0.5, which eases to about 1.088, giving roughly 1.71 rad,
            // slightly past 90 degrees before settling back to it.
            final float flapT = Math.clamp((age - FLAPS_AT) / 10f, 0, 1);
            flap = (float) (Math.PI / 2) * easeOutBack(flapT);
            final float wallT = Math.clamp((age - WALLS_AT) / (float) WALLS_TICKS, 0, 1);
            // The quadratic makes the walls start slowly and speed up; at age 22, wallT is 0.5,
            // giving a quarter of 90 degrees.
            wall = (float) (Math.PI / 2) * wallT * wallT;
            // For settle ticks 1 to 6, the walls bounce back by up to 7 degrees along a half sine
            // that peaks at settle 3.
            final int settle = age - WALLS_AT - WALLS_TICKS;
            if (settle > 0 && settle <= SETTLE_TICKS)
                wall -= (float) (Math.toRadians(7.0) * Math.sin(Math.PI * settle / SETTLE_TICKS));

            if (age == FLAPS_AT) sound(SoundEvents.BARREL_OPEN, y + 1.0, 1.0f, 0.8f);
            // The contents appear as the walls begin to open; place grows them over the same 12
            // ticks.
            if (age == WALLS_AT) spawnContent();
            if (age == WALLS_AT + WALLS_TICKS) {
                sound(SoundEvents.WOOD_FALL, y, 1.0f, 1.0f);
                sound(SoundEvents.SCAFFOLDING_BREAK, y, 0.8f, 0.7f);
                if (config.particles)
                    level.sendParticles(ParticleTypes.POOF, x, y + 0.05, z,
                            16, 1.0, 0.02, 1.0, 0.02);
            }
            // Age 34 is the end of the settle. Delivery happens once here, then REST counts its
            // own 80 ticks.
            if (age >= WALLS_AT + WALLS_TICKS + SETTLE_TICKS) {
                deliver(server);
                this.phase = REST;
                age = 0;
            }
        }

        /**
         * If the block display cannot be created, content stays null and place simply has no
         * contents to pose.
         */
        private void spawnContent() {
            final Display display;
            if (state != null) {
                final Display.BlockDisplay blockDisplay =
                        EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.EVENT);
                if (blockDisplay == null) return;
                blockDisplay.setBlockState(state);
                display = blockDisplay;
            } else {
                display = CargoLift.itemDisplay(level, stack);
            }
            content = CargoLift.spawn(level, display, x, y, z);
        }

        /** Lands the crate at the spot, removes it from storage and refreshes the owner's roster. */
        private void deliver(final MinecraftServer server) {
            // The content display is released before the real crate is landed. Storage removal and
            // the message happen only when land reports success, and the roster is refreshed
            // whenever the owner is online.
            CargoLift.untrack(content);
            content = null;
            // This lookup gives null when the owner is offline.
            final ServerPlayer player = server.getPlayerList().getPlayer(owner);
            if (CargoLift.land(level, player, crate, spot)) {
                CargoStorage.remove(server, crate.id);
                FultonMod.tell(player, crate.name + " delivered.");
            }
            if (player != null) Packets.sendRoster(player, false);
        }

        private void burnChute(final FultonConfig config) {
            // The chute drifts 0.02 in X and rises 0.035 per tick. remaining shrinks linearly from
            // 1 toward a floor of 0.05; for example, it is 0.5 at chute age 15.
            chuteAge++;
            chuteX += 0.02;
            chuteY += 0.035;
            final float remaining = Math.max(0.05f, 1f - chuteAge / (float) CHUTE_BURN_TICKS);
            // Flame and smoke are emitted only on even chute ticks, and they shrink and drop with
            // remaining.
            if (config.particles && chuteAge % 2 == 0) {
                final double height = chuteY + 3.0 * remaining;
                final double spread = 0.8 * remaining;
                level.sendParticles(ParticleTypes.FLAME, chuteX, height, chuteZ,
                        6, spread, 0.25 * remaining, spread, 0.01);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, chuteX, height + 0.3, chuteZ,
                        3, spread, 0.2, spread, 0.02);
            }
            // After 30 ticks the chute is untracked and nulled, so place stops posing it and
            // discard sees null.
            if (chuteAge >= CHUTE_BURN_TICKS) {
                if (config.particles)
                    level.sendParticles(ParticleTypes.SMOKE, chuteX, chuteY + 0.4, chuteZ,
                            20, 0.3, 0.3, 0.3, 0.02);
                CargoLift.untrack(chute);
                chute = null;
                chuteBurning = false;
            }
        }

        /** Poses every spawned display from the crate state above. */
        private void place() {
            // The tilt pivots about the crate top, so the parachute attachment stays put while the
            // bottom swings.
            final Matrix4f body = new Matrix4f()
                    .translate(0, HEIGHT, 0).rotateX(pitch).rotateZ(roll)
                    .translate(0, -HEIGHT, 0);

            // Opposite angle signs make each wall of a pair rotate away from the crate centre
            // about its bottom edge.
            final Matrix4f wallN = hingeX(0, -HALF_Z, -wall);
            final Matrix4f wallS = hingeX(0, HALF_Z, wall);
            // Indexed by the same i as parts, so the order of entries must match the order of the
            // crate part items.
            final Matrix4f[] local = {
                    new Matrix4f(),                     // 0 bottom
                    wallN,                              // 1 walls
                    wallS,                              // 2
                    hingeZ(HALF_X, -wall),              // 3
                    hingeZ(-HALF_X, wall),              // 4
                    new Matrix4f(wallN).mul(hingeX(HEIGHT, -HALF_Z, -flap)), // 5 top flaps
                    new Matrix4f(wallS).mul(hingeX(HEIGHT, HALF_Z, flap)),   // 6
            };

            for (int i = 0; i < parts.length; i++) {
                final Display part = parts[i];
                if (part == null || part.isRemoved()) continue;
                part.setPos(x, y, z);
                // fade scales each part about its entity origin on top of the body tilt and hinge
                // transform.
                final Matrix4f pose = new Matrix4f(body).mul(local[i]).scale(fade);
                BalloonLift.pose(part, new Transformation(pose));
            }

            if (chute != null && !chute.isRemoved()) {
                if (chuteBurning) {
                    // As remaining drops, the burning canopy shrinks, flattens to 70 percent
                    // height and tilts up to 0.57 rad.
                    final float remaining = Math.max(0.05f, 1f - chuteAge / (float) CHUTE_BURN_TICKS);
                    chute.setPos(chuteX, chuteY, chuteZ);
                    final Matrix4f pose = new Matrix4f()
                            .rotateZ(0.6f * (1f - remaining))
                            .scale(remaining, remaining * 0.7f, remaining);
                    BalloonLift.pose(chute, new Transformation(pose));
                } else {
                    chute.setPos(x, y, z);
                    // A slight 3 percent breathing pulse; the canopy also counter-rotates by 60
                    // percent of the body tilt, so it stays more upright than the crate.
                    final float pulse = (float) Math.sin(age * 0.3) * 0.03f;
                    final Matrix4f pose = new Matrix4f(body)
                            .translate(0, 1.1104f, 0)
                            .rotateX(-pitch * 0.6f).rotateZ(-roll * 0.6f)
                            .scale(1f + pulse, 1f - pulse * 0.6f, 1f + pulse);
                    BalloonLift.pose(chute, new Transformation(pose));
                }
            }

            if (content != null && !content.isRemoved()) {
                content.setPos(x, y, z);
                // The contents grow from 0.55 to full size as the walls open. The block display is
                // shifted by half its scale to centre it, and the item is raised 0.35 and spins
                // 0.15 rad per tick.
                final float scale = 0.55f + 0.45f * Math.clamp((age - WALLS_AT) / (float) WALLS_TICKS, 0, 1);
                if (content instanceof Display.BlockDisplay) {
                    BalloonLift.pose(content, new Transformation(
                            new Vector3f(-scale * 0.5f, 0, -scale * 0.5f), new Quaternionf(),
                            new Vector3f(scale), new Quaternionf()));
                } else {
                    BalloonLift.pose(content, new Transformation(
                            new Vector3f(0, 0.35f, 0), new Quaternionf().rotateY(age * 0.15f),
                            new Vector3f(scale * 1.2f), new Quaternionf()));
                }
            }
        }

        /**
         * Plays at the crate's X and Z with no excluded player, and the volume is multiplied by
         * the configured sound volume.
         */
        private void sound(final SoundEvent event, final double atY, final float volume, final float pitch) {
            level.playSound(null, x, atY, z, event, SoundSource.BLOCKS,
                    volume * FultonConfig.get().soundVolume, pitch);
        }

        /**
         * Used for both finished and level-unloaded jobs, and it releases every display slot
         * whether or not it is still set.
         */
        private void discard() {
            for (final Display part : parts) CargoLift.untrack(part);
            CargoLift.untrack(chute);
            CargoLift.untrack(content);
        }
    }
}
