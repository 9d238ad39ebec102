/*
 * Shrinks and sidelines any living entity flagged as tranq-asleep: its hitbox becomes a small
 * cube, and it can neither be targeted nor pushed. Entities without the flag keep vanilla
 * behaviour.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.extract.AsleepAccess;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class AsleepBoxMixin {

    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void fulton$lieDown(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Runs after vanilla has computed the size and, for every pose, replaces it with a 0.2 by
        // 0.2 box whose eye sits 0.1 up.
        if (((AsleepAccess) this).fulton$isTranqAsleep()) {
            cir.setReturnValue(EntityDimensions.scalable(0.2f, 0.2f).withEyeHeight(0.1f));
        }
    }

    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void fulton$notPickable(CallbackInfoReturnable<Boolean> cir) {
        // Setting a value at the head cancels the vanilla check, so a sleeper cannot be picked by
        // the crosshair.
        if (((AsleepAccess) this).fulton$isTranqAsleep()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "isPushable", at = @At("HEAD"), cancellable = true)
    private void fulton$notPushable(CallbackInfoReturnable<Boolean> cir) {
        if (((AsleepAccess) this).fulton$isTranqAsleep()) {
            cir.setReturnValue(false);
        }
    }
}
