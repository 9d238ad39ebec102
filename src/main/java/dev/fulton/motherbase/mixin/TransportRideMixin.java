/*
 * Replaces ridden movement for any living entity that TransportDrive marks as a transport. Ridden
 * input comes from TransportDrive.input, the per-tick ridden update goes to TransportDrive.steer
 * with vanilla's version cancelled, and ridden speed comes from TransportDrive.speed. Entities
 * that are not transports fall through to vanilla unchanged. The hooks target LivingEntity and
 * also each listed rideable subclass, since a subclass override would otherwise bypass the
 * LivingEntity injection.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.travel.TransportDrive;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({
        LivingEntity.class,
        AbstractHorse.class,
        Camel.class,
        AbstractNautilus.class,
        Pig.class,
        Strider.class,
        HappyGhast.class
})
public abstract class TransportRideMixin {
    // require = 0 lets a target that lacks this method signature skip the injection instead of
    // failing to apply.
    @Inject(method = "getRiddenInput", at = @At("HEAD"), cancellable = true, require = 0)
    private void fulton$input(Player player, Vec3 travel, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (TransportDrive.isTransport(self)) {
            cir.setReturnValue(TransportDrive.input(self, player));
        }
    }

    @Inject(method = "tickRidden", at = @At("HEAD"), cancellable = true, require = 0)
    private void fulton$steer(Player player, Vec3 travel, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (TransportDrive.isTransport(self)) {
            TransportDrive.steer(self, player);
            // Cancelling drops all of vanilla's tickRidden work for transports, so steer alone
            // performs the per-tick ridden update.
            ci.cancel();
        }
    }

    @Inject(method = "getRiddenSpeed", at = @At("HEAD"), cancellable = true, require = 0)
    private void fulton$speed(Player player, CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (TransportDrive.isTransport(self)) {
            cir.setReturnValue(TransportDrive.speed(self));
        }
    }
}
