/*
 * Turns a player's hit on a tranq-asleep entity into a horizontal shove instead of damage. Hits
 * from other sources, and hits on awake entities, go through the normal hurt path.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.extract.AsleepAccess;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class AsleepMotionMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void fulton$shoveInsteadOfHurt(ServerLevel level, DamageSource source, float amount,
                                            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof AsleepAccess access) || !access.fulton$isTranqAsleep()) {
            return;
        }
        if (!(source.getEntity() instanceof Player player)) {
            return;
        }
        // Returning false reports the hit as not taken and skips all vanilla damage handling.
        cir.setReturnValue(false);
        Vec3 look = player.getLookAngle();
        // Flattens the look vector to a unit heading on the ground plane. For example, look (0.6,
        // -0.8, 0) gives run 0.6 and heading (1, 0). Looking straight up or down leaves run near
        // zero, so the heading falls back to (0, 1), which is +z.
        double run = Math.sqrt(look.x * look.x + look.z * look.z);
        double dx = run < 1.0E-4 ? 0.0 : look.x / run;
        double dz = run < 1.0E-4 ? 1.0 : look.z / run;
        self.setDeltaMovement(dx * 0.85, 0.0, dz * 0.85);
        // Marks the entity so that the new velocity is sent to clients.
        self.needsSync = true;
        self.syncVelocity = true;
    }
}
