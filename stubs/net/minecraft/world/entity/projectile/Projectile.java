// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: an entity with an owner that flies and hits things.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerId != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerId);
            return cachedOwner;
        }
        return null;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        if (inaccuracy != 0.0f) {
            // Draws from a new java.util.Random on each call instead of the entity's own random
            // source, as Minecraft does.
            java.util.Random random = new java.util.Random();
            dir = dir.add(random.nextGaussian() * 0.0075 * inaccuracy,
                    random.nextGaussian() * 0.0075 * inaccuracy,
                    random.nextGaussian() * 0.0075 * inaccuracy);
        }
        Vec3 motion = dir.scale(velocity);
        setDeltaMovement(motion);
        double flat = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) (Math.atan2(motion.x, motion.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(motion.y, flat) * 180.0 / Math.PI));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    protected boolean canHitEntity(Entity entity) {
        if (!entity.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        // There is no left-owner check here, while Minecraft also lets a fresh projectile pass
        // through its owner until it has left the owner's box.
        return owner == null || !owner.isPassengerOfSameVehicle(entity);
    }

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) hit);
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) hit);
        }
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        if (ownerId != null) out.putString("Owner", ownerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        String id = in.getStringOr("Owner", "");
        try {
            ownerId = id.isEmpty() ? null : UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            ownerId = null;
        }
    }
}
