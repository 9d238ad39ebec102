/*
 * Injects at HEAD of SarosRagdollMod.onLivingDeath and cancels at once, so none of that method's
 * body runs for any death event.
 */
package dev.fulton.motherbase.forge.mixin;

import de.sarocesch.sarosmobragdoll.SarosRagdollMod;

import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Disables sarosmobragdoll's death-triggered ragdolls by cancelling its death handler. */
@Mixin(SarosRagdollMod.class)
public class SarosDeathMixin {
    /**
     * Marked cancellable because ci.cancel() is only allowed on a cancellable injection.
     */
    @Inject(method = "onLivingDeath", at = @At("HEAD"), cancellable = true)
    private static void fulton$tranqOnly(LivingDeathEvent event, CallbackInfo ci) {
        ci.cancel();
    }
}
