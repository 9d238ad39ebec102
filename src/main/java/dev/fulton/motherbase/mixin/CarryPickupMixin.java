/*
 * Restricts Carry On pickups: blocks can never be lifted, and the only entity a player can lift is
 * a living one that is tranq-asleep, and only while the player is sneaking. That case is handed to
 * CarryLoad.take, whose result becomes the pickup result. Three redirects swap Carry On's
 * two-argument swing call for the overload that takes a SwingAnimation.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.extract.CarryLoad;
import dev.fulton.motherbase.extract.TranqSleep;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tschipp.carryon.common.carry.PickupHandler;

/**
 * Priority 900 is below the Mixin default of 1000, so this mixin is applied before mixins on the
 * same class that use the default.
 */
@Mixin(value = PickupHandler.class, priority = 900)
public class CarryPickupMixin {

    @Inject(method = "tryPickUpBlock", at = @At("HEAD"), cancellable = true)
    private static void fulton$noBlocks(ServerPlayer player, BlockPos pos, Level level,
                                         BiFunction<BlockState, BlockPos, Boolean> extra,
                                         CallbackInfoReturnable<Boolean> call) {
        // Refuses every block pickup before Carry On checks anything.
        call.setReturnValue(false);
    }

    @Inject(method = "tryPickupEntity", at = @At("HEAD"), cancellable = true)
    private static void fulton$onlyRagdoll(ServerPlayer player, Entity entity,
                                            Function<Entity, Boolean> extra,
                                            CallbackInfoReturnable<Boolean> call) {
        // All three conditions must hold. A sleeping entity approached without sneaking, or any
        // awake entity, falls through to the false below.
        if (entity instanceof LivingEntity living && TranqSleep.isAsleep(living) && player.isShiftKeyDown()) {
            call.setReturnValue(CarryLoad.take(player, living));
            return;
        }
        call.setReturnValue(false);
    }

    /**
     * Passes SwingAnimation.DEFAULT to the three-argument swing. With require = 0 the mixin still
     * loads if Carry On's method has no such call.
     */
    @Redirect(method = "tryPickUpBlock", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;swing(Lnet/minecraft/world/InteractionHand;Z)V"), require = 0)
    private static void fulton$swingBlock(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        player.swing(hand, SwingAnimation.DEFAULT, broadcast);
    }

    /**
     * Ordinals 0 and 1 select the first and second matching swing call in tryPickupEntity, and
     * both are rewritten the same way.
     */
    @Redirect(method = "tryPickupEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;swing(Lnet/minecraft/world/InteractionHand;Z)V", ordinal = 0), require = 0)
    private static void fulton$swingEntityFirst(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        player.swing(hand, SwingAnimation.DEFAULT, broadcast);
    }

    @Redirect(method = "tryPickupEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;swing(Lnet/minecraft/world/InteractionHand;Z)V", ordinal = 1), require = 0)
    private static void fulton$swingEntitySecond(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        player.swing(hand, SwingAnimation.DEFAULT, broadcast);
    }
}
