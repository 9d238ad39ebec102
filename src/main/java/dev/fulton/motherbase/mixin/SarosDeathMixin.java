/*
 * Cancels the Saros ragdoll death hook at its head on every call, so no entity's death ever runs
 * that handler's body.
 */
package dev.fulton.motherbase.mixin;

import de.sarocesch.sarosmobragdoll.fabric.SarosRagdollFabric;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SarosRagdollFabric.class)
public class SarosDeathMixin {

    @Inject(method = "onDeath", at = @At("HEAD"), cancellable = true)
    private static void fulton$tranqOnly(LivingEntity entity, DamageSource source, CallbackInfo ci) {
        ci.cancel();
    }
}
