package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Thrown tranquilizer dart. Hitting a non-player mob pins the dart to it
 * on tracking clients and applies the sleep effect; hitting a block
 * embeds the dart there for a limited time. Darts still flying after
 * 50 ticks are discarded.
 *
 * The stuck direction is kept in synched entity data; a zero vector
 * means the dart is flying.
 */
public final class TranqDart extends ThrowableItemProjectile {
    /**
     * Synched so clients also see whether the dart is stuck and which way it points.
     */
    private static final EntityDataAccessor<Vector3fc> STUCK =
            SynchedEntityData.defineId(TranqDart.class, EntityDataSerializers.VECTOR3);

    /** Ticks a dart stays stuck in a block. */
    private static final int STICK_TICKS = 200;
    /**
     * Distance in blocks the dart is pushed past the hit point along its travel direction.
     */
    private static final double EMBED = 0.06;

    /** Block the dart is stuck in and its embedded position (server side). */
    private BlockPos stuckIn;
    private Vec3 stuckAt;
    /**
     * Server-side count of ticks spent stuck.
     */
    private int stuckTicks;

    public TranqDart(final EntityType<? extends TranqDart> type, final Level level) {
        super(type, level);
    }

    public TranqDart(final Level level, final LivingEntity owner, final ItemStack stack) {
        super(ModEntities.TRANQ_DART, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.tranqDart;
    }

    @Override
    protected double getDefaultGravity() {
        // The downward speed grows by 0.018 blocks per tick, each tick.
        return 0.018;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STUCK, new Vector3f());
    }

    /** Entry direction of a stuck dart; zero length means flying. */
    public Vector3fc stuckDir() {
        return entityData.get(STUCK);
    }

    public boolean isStuck() {
        return stuckDir().lengthSquared() > 0f;
    }

    @Override
    public void tick() {
        if (isStuck()) {
            // Keeps the previous-tick position equal to the current one, so the stuck dart does
            // not drift between frames.
            setOldPosAndRot();
            setDeltaMovement(Vec3.ZERO);
            if (!level().isClientSide()) {
                stuckTicks++;
                // stuckIn is set only where onHitBlock ran; while it is null, only the timeout
                // applies. The dart drops once the block has no collision shape, for example after
                // it is broken.
                final boolean blockGone = stuckIn != null
                        && level().getBlockState(stuckIn).getCollisionShape(level(), stuckIn).isEmpty();
                // 200 stuck ticks is 10 seconds at 20 ticks per second.
                if (stuckTicks > STICK_TICKS || blockGone) discard();
            }
            return;
        }
        super.tick();
        if (isStuck() && stuckAt != null) {
            // Stuck during this tick: hold the embedded position.
            setPos(stuckAt.x, stuckAt.y, stuckAt.z);
            setDeltaMovement(Vec3.ZERO);
        }
        // Discard darts that are still flying after 50 ticks.
        if (!level().isClientSide() && tickCount > 50 && !isStuck()) discard();
    }

    @Override
    public boolean shouldBeSaved() {
        // Darts are never saved with the world.
        return false;
    }

    @Override
    protected void onHitEntity(final EntityHitResult hit) {
        final Entity target = hit.getEntity();
        // Players and the owner are never pinned or put to sleep. The dart is discarded on any
        // entity hit, on both sides.
        if (!level().isClientSide() && target instanceof LivingEntity living
                && living instanceof Player == false && target != getOwner()) {
            pin(living);
            TranqSleep.hit(living, getDeltaMovement());
        }
        discard();
    }

    /**
     * Tells tracking clients where the dart entered the target's bounding
     * box and from which direction.
     */
    private void pin(final LivingEntity living) {
        Vec3 vel = getDeltaMovement();
        // With a near-zero velocity (under 0.001 blocks/tick), the dart aims from itself to the
        // target's mid-height instead.
        if (vel.lengthSqr() < 1e-6) vel = living.position().add(0, living.getBbHeight() * 0.5, 0).subtract(position());
        final Vec3 dir = vel.normalize();
        // The segment extends half a block before and beyond this tick's motion, so the clip still
        // finds an entry point if the dart is already inside the box. The box centre is the
        // fallback.
        final Vec3 from = position().subtract(dir.scale(0.5));
        final Vec3 to = position().add(vel).add(dir.scale(0.5));
        final AABB box = living.getBoundingBox();
        final Vec3 at = box.clip(from, to).orElse(box.getCenter());
        final Packets.DartPinS2C packet = new Packets.DartPinS2C(living.getUUID(),
                (float) at.x, (float) at.y, (float) at.z,
                (float) dir.x, (float) dir.y, (float) dir.z, (byte) 0, "");
        Net.sendTracking(living, packet);
    }

    @Override
    protected void onHitBlock(final BlockHitResult hit) {
        final Vec3 vel = getDeltaMovement();
        // Embedding needs a direction, so a dart with no velocity is dropped instead.
        if (vel.lengthSqr() < 1e-6) {
            discard();
            return;
        }
        final Vec3 dir = vel.normalize();
        final Vec3 at = hit.getLocation().add(dir.scale(EMBED));
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        stuckAt = at;
        stuckIn = hit.getBlockPos();
        // A non-zero direction marks the dart stuck; from the next tick on, tick() freezes it.
        entityData.set(STUCK, new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
        if (!level().isClientSide())
            level().playSound(null, at.x, at.y, at.z, SoundEvents.ARROW_HIT,
                    SoundSource.NEUTRAL, 0.4f, 1.8f);
    }

    @Override
    protected boolean canHitEntity(final Entity entity) {
        // The owner can never be hit, on top of the same check in onHitEntity.
        return super.canHitEntity(entity) && entity != getOwner();
    }
}
