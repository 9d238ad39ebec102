/*
 * Lets a player chosen by TransportDrive steer the listed rideable animals. At the head of
 * getControllingPassenger, a non-null rider from TransportDrive.rider becomes the result and
 * vanilla's logic is skipped; a null rider leaves vanilla behavior untouched.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.travel.TransportDrive;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * These classes get the same hook as Mob in TransportDataMixin because an injection into Mob's
 * method only runs when a subclass override actually reaches it.
 */
@Mixin({
        AbstractHorse.class,
        AbstractNautilus.class,
        Pig.class,
        Strider.class,
        HappyGhast.class
})
public abstract class TransportControlMixin {
    @Inject(method = "getControllingPassenger", at = @At("HEAD"), cancellable = true)
    private void fulton$riderDrives(CallbackInfoReturnable<LivingEntity> cir) {
        Player rider = TransportDrive.rider((Entity) (Object) this);
        if (rider != null) {
            cir.setReturnValue(rider);
        }
    }
}
