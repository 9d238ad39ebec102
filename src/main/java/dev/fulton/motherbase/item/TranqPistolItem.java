package dev.fulton.motherbase.item;

import dev.fulton.motherbase.extract.TranqDart;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The tranquilizer pistol: the only thing that fires a {@link TranqDart}. Holding use raises
 * the pistol over {@link #AIM_TICKS} ticks (PistolSpecialRenderer draws the same ramp) and the
 * shot goes off at full aim or on an earlier release, as a semi-automatic {@link GunItem} does.
 * The cooldown after a shot drives the slide and recoil the renderer shows. Darts are not
 * spent: the pistol has no magazine.
 */
public final class TranqPistolItem extends Item {
    /** Ticks from the press to full aim; PistolSpecialRenderer ramps over the same 8 ticks. */
    private static final int AIM_TICKS = 8;
    /** Cooldown after a shot, in ticks. */
    private static final int COOLDOWN = 20;
    /** A release before this many held ticks is an abort, never a shot. */
    private static final int MIN_HOLD = 4;
    /** Launch speed in blocks per tick. */
    private static final float SPEED = 2.6f;
    /** Spread in the units shoot() takes. */
    private static final float SPREAD = 0.35f;

    public TranqPistolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The slide is still cycling: the pistol cannot even be raised.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        player.startUsingItem(hand);                 // raise begins
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Held until release; held time is counted from this length.
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.CROSSBOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        if (!(entity instanceof ServerPlayer player)) return;
        int held = getUseDuration(stack, entity) - remainingTicks;
        // Fully raised: the shot goes off by itself.
        if (held == AIM_TICKS) fire(player, stack);
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
        // A quick click past MIN_HOLD fires where the player faces; an earlier release aborts.
        int held = getUseDuration(stack, entity) - remainingTicks;
        if (held >= MIN_HOLD && entity instanceof ServerPlayer player) fire(player, stack);
        return true;
    }

    private void fire(ServerPlayer player, ItemStack stack) {
        // The cooldown set here also holds back a second shot from the same hold.
        if (player.getCooldowns().isOnCooldown(stack)) return;
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        InteractionHand hand = player.isUsingItem()
                ? player.getUsedItemHand() : InteractionHand.MAIN_HAND;
        player.stopUsingItem();                      // one dart per click

        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 from = GunItem.muzzle(player, hand, eye, look);
        // Aim from the muzzle at the point the look ray meets, so the dart flies to the crosshair.
        Vec3 hit = GunItem.aimPoint(player, eye, look);
        Vec3 delta = hit.subtract(from);
        Vec3 dir = (delta.lengthSqr() < 1.5 * 1.5 || delta.normalize().dot(look) < 0.5) ? look : delta;
        dir = dir.normalize();

        TranqDart dart = new TranqDart(level, player, new ItemStack(ModItems.tranqDart));
        dart.setPos(from.x, from.y, from.z);
        dart.shoot(dir.x, dir.y, dir.z, SPEED, SPREAD);
        level.addFreshEntity(dart);
        // A soft, suppressed pop.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.35f, 1.6f);
        // A little recoil on the camera.
        player.setXRot(player.getXRot() - 1.5f);
    }
}
