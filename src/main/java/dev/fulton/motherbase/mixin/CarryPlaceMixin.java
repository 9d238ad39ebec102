/*
 * Reroutes Carry On placement. When a player places a carried entity near a Helicopter,
 * CarryLoad.deliver may take it into the craft, and normal placement is skipped. Otherwise the
 * entity is spawned as usual, but a living one first goes through TranqSleep.keep. Carried
 * entities cannot be stacked on a Helicopter, and swing calls in the placement paths are rewritten
 * through one shared helper to the overload that takes a SwingAnimation.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.extract.CarryLoad;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.travel.Helicopter;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tschipp.carryon.common.carry.PlacementHandler;

@Mixin(value = PlacementHandler.class, priority = 900)
public class CarryPlaceMixin {

    @Inject(method = "tryPlaceEntity", at = @At("HEAD"), cancellable = true)
    private static void fulton$intoHelicopter(ServerPlayer player, BlockPos pos, Direction side,
                                               BiFunction<Vec3, Entity, Boolean> extra,
                                               CallbackInfoReturnable<Boolean> call) {
        // If the level is not a ServerLevel, Carry On's own placement runs unchanged.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The search covers a cube 16 blocks wide around the target block's centre, then narrows
        // to a 7-block radius. A craft 7.5 blocks away lies inside the box, but its squared
        // distance of 56.25 exceeds 49, so it is skipped.
        Vec3 at = Vec3.atCenterOf(pos);
        for (Helicopter craft : level.getEntitiesOfClass(Helicopter.class,
                new AABB(at, at).inflate(8.0))) {
            // The first craft whose deliver succeeds ends the call with true. If no craft accepts,
            // placement continues as normal.
            if (craft.distanceToSqr(at) <= 49.0 && CarryLoad.deliver(player, craft)) {
                call.setReturnValue(true);
                return;
            }
        }
    }

    @Redirect(method = "tryPlaceEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"))
    private static boolean fulton$asleepOnGround(Level level, Entity entity) {
        if (entity instanceof LivingEntity living) {
            TranqSleep.keep(living);
        }
        return level.addFreshEntity(entity);
    }

    @Inject(method = "tryStackEntity", at = @At("HEAD"), cancellable = true)
    private static void fulton$noStackOnHeli(ServerPlayer player, Entity target, CallbackInfo call) {
        // Cancelling at the head stops a carried entity from being stacked on a Helicopter; other
        // targets stack normally.
        if (target instanceof Helicopter) {
            call.cancel();
        }
    }

    /**
     * There is no ordinal here, so every matching swing call in both methods is rewritten.
     */
    @Redirect(method = {"tryPlaceBlock", "tryStackEntity"}, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;swing(Lnet/minecraft/world/InteractionHand;Z)V"), require = 0)
    private static void fulton$swingOnce(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        fulton$swing(player, hand, broadcast);
    }

    /**
     * Each ordinal selects one swing call in tryPlaceEntity. With require = 0 on these redirects,
     * the mixin still loads when a call is absent.
     */
    @Redirect(method = "tryPlaceEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;swing(Lnet/minecraft/world/InteractionHand;Z)V", ordinal = 0), require = 0)
    private static void fulton$swingPlaceFirst(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        fulton$swing(player, hand, broadcast);
    }

    @Redirect(method = "tryPlaceEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;swing(Lnet/minecraft/world/InteractionHand;Z)V", ordinal = 1), require = 0)
    private static void fulton$swingPlaceSecond(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        fulton$swing(player, hand, broadcast);
    }

    private static void fulton$swing(ServerPlayer player, InteractionHand hand, boolean broadcast) {
        player.swing(hand, SwingAnimation.DEFAULT, broadcast);
    }
}
