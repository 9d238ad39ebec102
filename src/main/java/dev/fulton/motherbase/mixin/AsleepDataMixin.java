/*
 * Stores two synced boolean flags, asleep and lifted, on every living entity and exposes them
 * through AsleepAccess, which the other mixins cast to. The asleep flag also drives hitbox size. A
 * change calls refreshDimensions on the side that set it, and the synced-update hook resizes again
 * wherever the update arrives, so client and server agree on the box chosen in AsleepBoxMixin.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.extract.AsleepAccess;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class AsleepDataMixin implements AsleepAccess {

    /**
     * Each accessor needs a default defined in defineSynchedData below before the entity can get
     * or set it.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> FULTON_ASLEEP =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BOOLEAN);
    @Unique
    private static final EntityDataAccessor<Boolean> FULTON_LIFTED =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void fulton$defineAsleep(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Both default to false, so a newly created or loaded entity starts awake and not lifted.
        builder.define(FULTON_ASLEEP, false);
        builder.define(FULTON_LIFTED, false);
    }

    @Inject(method = "onSyncedDataUpdated(Lnet/minecraft/network/syncher/EntityDataAccessor;)V", at = @At("TAIL"))
    private void fulton$resizeWhenSleepChanges(EntityDataAccessor<?> key, CallbackInfo ci) {
        // Only the asleep key changes the box; updates to lifted pass through without resizing.
        if (FULTON_ASLEEP.equals(key)) {
            ((LivingEntity) (Object) this).refreshDimensions();
        }
    }

    @Override
    public void fulton$setTranqAsleep(boolean asleep) {
        LivingEntity living = (LivingEntity) (Object) this;
        living.getEntityData().set(FULTON_ASLEEP, asleep);
        // Refreshes the box here as well, so the side that sets the flag is resized too.
        living.refreshDimensions();
    }

    @Override
    public boolean fulton$isTranqAsleep() {
        return ((LivingEntity) (Object) this).getEntityData().get(FULTON_ASLEEP);
    }

    @Override
    public void fulton$setLifted(boolean lifted) {
        ((LivingEntity) (Object) this).getEntityData().set(FULTON_LIFTED, lifted);
    }

    @Override
    public boolean fulton$isLifted() {
        return ((LivingEntity) (Object) this).getEntityData().get(FULTON_LIFTED);
    }
}
