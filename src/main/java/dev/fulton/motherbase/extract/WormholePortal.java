/*
 * Entity that marks the wormhole mouth and carries its current radius in synced entity data.
 * Wormhole moves and resizes it each tick through sync, and the previous tick's radius is kept in
 * radiusO so radius(partialTick) can interpolate between ticks. A change of the synced radius
 * rebuilds the bounding box on whichever side receives it. It is never written to disk, cannot be
 * picked and ignores damage.
 */
package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.item.ModEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Unsaved entity that carries the wormhole's position and synced radius. */
public class WormholePortal extends Entity {
    private static final EntityDataAccessor<Float> RADIUS =
        SynchedEntityData.defineId(WormholePortal.class, EntityDataSerializers.FLOAT);

    /**
     * Radius of the previous tick, the start point of interpolation; it begins equal to the synced
     * default.
     */
    private float radiusO = 0.2F;

    public WormholePortal(EntityType<? extends WormholePortal> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
    }

    public WormholePortal(Level level) {
        this(ModEntities.WORMHOLE, level);
    }

    public void sync(double x, double y, double z, float radius) {
        entityData.set(RADIUS, radius);
        setPos(x, y, z);
    }

    public float radius() {
        return entityData.get(RADIUS);
    }

    public float radius(float partialTick) {
        return Mth.lerp(partialTick, radiusO, radius());
    }

    @Override
    public void tick() {
        // Saved before super.tick so it holds last tick's value while radius() returns the current
        // one.
        radiusO = radius();
        super.tick();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 0.2F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The box follows the radius, so a client that gets only the radius resizes it too.
        if (RADIUS.equals(key)) refreshDimensions();
    }

    @Override
    protected AABB makeBoundingBox(Vec3 pos) {
        // The box reaches at least 3 blocks out and down but only 1.5 above the mouth; radius 2.1
        // gives a reach of 3.6.
        double reach = Math.max(3.0, radius() + 1.5);
        return new AABB(pos.x - reach, pos.y - reach, pos.z - reach,
            pos.x + reach, pos.y + 1.5, pos.z + reach);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the render limit is 256 blocks.
        return distance < 256.0 * 256.0;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not saved, so a portal never survives a world reload.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
