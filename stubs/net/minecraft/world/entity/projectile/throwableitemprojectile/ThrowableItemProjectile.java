// Stand-in for Minecraft's net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile: a thrown item that flies under gravity and hits blocks and entities.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner,
                                      Level level, ItemStack stack) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        this.item = stack.copy();
    }

    /**
     * Registers nothing in this stub, while Minecraft's class registers a synced item stack so
     * clients can render the thrown item.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract Item getDefaultItem();

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Falls, then follows the move segment; the first block or entity on it is hit at its point. */
    @Override
    public void tick() {
        baseTick();
        applyGravity();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = null;
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) {
            to = block.getLocation();
            hit = block;
        }
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity, Double.MAX_VALUE);
        if (entity != null) hit = entity;
        Vec3 next = hit != null ? hit.getLocation() : to;
        setPos(next.x, next.y, next.z);
        if (hit != null && !isRemoved()) onHit(hit);
        if (!isRemoved()) {
            double drag = isInWater() ? 0.8 : 0.99;
            setDeltaMovement(getDeltaMovement().scale(drag));
        }
    }
}
