/*
 * Keeps a villager's trading menu valid while TraderCall allows that player and villager pair. It
 * can only force stillValid to true, so when the pair is not allowed, the vanilla check still
 * decides.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.roster.TraderCall;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractVillager.class)
public abstract class TraderCallMixin {

    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true)
    private void fulton$callStillValid(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (TraderCall.allows(player, (AbstractVillager) (Object) this)) {
            cir.setReturnValue(true);
        }
    }
}
