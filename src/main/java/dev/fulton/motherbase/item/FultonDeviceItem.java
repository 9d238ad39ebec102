package dev.fulton.motherbase.item;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.CargoLift;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * THE Fulton Recovery Device.
 *
 * <ul>
 *   <li><b>Balloon lift:</b> right-click a mob with it to start a balloon extraction.</li>
 *   <li><b>Cargo recovery:</b> sneak-right-click a block, or an item entity under the
 *       crosshair, to start a cargo extraction.</li>
 * </ul>
 * Both are limited by {@link FultonConfig#cooldownTicks} and
 * {@link FultonConfig#durability}.
 */
public final class FultonDeviceItem extends Item {
    /**
     * Caps the item-entity probe in both useOn and use. A click farther away than this still
     * probes only this far.
     */
    private static final double CARGO_REACH = 6.0;

    public FultonDeviceItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        return lift(stack, player, target, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Only a sneaking player triggers cargo recovery. A plain right-click, or a use with no
        // player, returns PASS so other handling can take the click.
        if (player == null || !player.isSecondaryUseActive()) return InteractionResult.PASS;
        // Sneak-right-click on a block. Item entities can't be targeted by useOn, so probe
        // the ray for a loose item entity first and take it via the same cargo pipeline if
        // one's under the crosshair; otherwise take the clicked block.
        double reach = player.getEyePosition().distanceTo(context.getClickLocation());
        var item = aimedItem(player, reach);
        // item may be null here, and then the clicked block is taken; the block position is never
        // null on this path.
        return cargo(context.getItemInHand(), player, context.getHand(), item, context.getClickedPos());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Air-sneak-right-click: same item-entity probe as useOn, for when no block is
        // under the crosshair.
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
        var item = aimedItem(player, CARGO_REACH);
        // In the air with no item under the crosshair there is nothing to take, so PASS.
        if (item == null) return InteractionResult.PASS;
        return cargo(player.getItemInHand(hand), player, hand, item, null);
    }

    /**
     * Shared cargo pipeline. A probed item entity takes priority over the clicked block.
     */
    private static InteractionResult cargo(ItemStack stack, Player player,
                                           InteractionHand hand, net.minecraft.world.entity.item.ItemEntity item,
                                           net.minecraft.core.BlockPos block) {
        // The client reports SUCCESS so the use counts locally; extraction, cost and messages run
        // only on the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(player.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack)) {
            FultonMod.tell(serverPlayer, "The Fulton device is still reeling in.");
            return InteractionResult.FAIL;
        }
        // A probed item wins over the block. A false result means nothing was taken, so no
        // cooldown or durability is charged.
        boolean spent = item != null
                ? CargoLift.extractItem(serverPlayer, item)
                : block != null && CargoLift.extractBlock(serverPlayer, level, block);
        if (!spent) return InteractionResult.FAIL;
        spend(stack, serverPlayer, hand);
        return InteractionResult.SUCCESS;
    }

    /**
     * Nearest live item entity along the player's look ray (entities, unlike blocks, are
     * invisible to {@code ClipContext}). The ray is capped at {@link #CARGO_REACH} and each
     * item's box is inflated slightly so small items are easier to hit.
     */
    private static net.minecraft.world.entity.item.ItemEntity aimedItem(Player player, double reach) {
        Vec3 eye = player.getEyePosition();
        // The ray stops at the clicked point. Example: a block clicked 4 blocks away gives a
        // 4-block ray, so an item lying behind that block is not picked.
        Vec3 tip = eye.add(player.getViewVector(1.0F).scale(Math.min(reach, CARGO_REACH)));
        net.minecraft.world.entity.item.ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Broad candidate box: the player's box swept along the ray and grown by 1. The exact box
        // clip below decides the real hit.
        for (var item : player.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                player.getBoundingBox().expandTowards(tip.subtract(eye)).inflate(1.0), Entity::isAlive)) {
            var hit = item.getBoundingBox().inflate(0.3).clip(eye, tip);
            if (hit.isPresent()) {
                // Squared distance is enough for picking the nearest item.
                double d = eye.distanceToSqr(hit.get());
                if (d < bestDistance) {
                    bestDistance = d;
                    best = item;
                }
            }
        }
        return best;
    }

    /** Shared balloon-extraction entry point. */
    public static InteractionResult lift(ItemStack stack, Player player,
                                         LivingEntity target, InteractionHand hand) {
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(target.level() instanceof ServerLevel)) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack)) {
            FultonMod.tell(serverPlayer, "The Fulton device is still reeling in.");
            return InteractionResult.FAIL;
        }

        // A failed balloon extraction costs nothing.
        if (!BalloonLift.extract(serverPlayer, target)) return InteractionResult.FAIL;
        spend(stack, serverPlayer, hand);
        return InteractionResult.SUCCESS;
    }

    /** One recovery's worth of cooldown and durability. */
    private static void spend(ItemStack stack, ServerPlayer player, InteractionHand hand) {
        var config = FultonConfig.get();
        // A cooldown of 0 or less disables the cooldown. A durability of 0 or less leaves the
        // device undamageable (see deviceProps), so no damage is applied.
        if (config.cooldownTicks > 0) {
            player.getCooldowns().addCooldown(stack, config.cooldownTicks);
        }
        if (config.durability > 0) {
            stack.hurtAndBreak(1, player, hand);
        }
    }
}
