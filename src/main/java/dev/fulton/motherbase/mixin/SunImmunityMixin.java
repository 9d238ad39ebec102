/*
 * Stops daylight burning for mobs that AllyGuard reports as extracted by forcing the sun-burn
 * check to false; other mobs keep the vanilla check.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.ally.AllyGuard;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class SunImmunityMixin {

    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void fulton$noDaylightBurn(CallbackInfoReturnable<Boolean> ci) {
        if (AllyGuard.isExtracted((Mob) (Object) this)) {
            ci.setReturnValue(false);
        }
    }
}
