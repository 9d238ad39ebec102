/*
 * Keeps extracted entities from dying on the server. The death is cancelled, the entity is left at
 * 1 health with its death timer reset, and it is then handed to AllyGuard.downed. Client-side
 * deaths, and deaths of entities that are not extracted, proceed normally.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.ally.AllyGuard;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class SoldierDownMixin {

    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void fulton$cannotDie(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!AllyGuard.isExtracted(self) || self.level().isClientSide()) {
            return;
        }
        ci.cancel();
        self.setHealth(1.0f);
        self.deathTime = 0;
        AllyGuard.downed(self);
    }
}
