/*
 * Cancels Carry On's carried-object draw at its start whenever the player's carry data says an
 * entity is being carried, returning false in place of the normal result; carries of any other
 * type go through the normal draw.
 */
package dev.fulton.motherbase.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tschipp.carryon.client.render.CarriedObjectRender;
import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

/** While a player carries an entity, Carry On's own drawing of it is skipped. */
@Mixin(value = CarriedObjectRender.class, priority = 900)
public class CarryRenderMixin {

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private static void fulton$hideStanding(Player player, PoseStack pose, int light, float partial,
            SubmitNodeCollector collector, boolean firstPerson, CallbackInfoReturnable<Boolean> call) {
        // setReturnValue also cancels the rest of draw, so Carry On submits nothing for the
        // carried entity this frame.
        if (CarryOnDataManager.getCarryData(player).isCarrying(CarryOnData.CarryType.ENTITY)) call.setReturnValue(false);
    }
}
