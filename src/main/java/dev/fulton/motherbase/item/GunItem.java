package dev.fulton.motherbase.item;

import dev.fulton.motherbase.extract.GunShot;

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

/** One firearm: {@link Weapons.Weapon} spec, ammo + reload via vanilla durability. */
public final class GunItem extends Item {
    private final Weapons.Weapon weapon;

    public GunItem(Weapons.Weapon weapon, Properties properties) {
        super(properties);
        this.weapon = weapon;
    }

    public Weapons.Weapon weapon() {
        return weapon;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A cooldown, including a reload, blocks even starting to raise the gun.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        player.startUsingItem(hand);                 // raise / spin-up begins
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The use length only has to outlast any hold; held time is counted from it.
        return 72000;                                // held until release
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.CROSSBOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Ticks since use began. Example: remainingTicks 71990 gives held 10.
        int held = getUseDuration(stack, entity) - remainingTicks;

        // Empty: one held-tick runs the reload (its own cooldown — a fully spent gun sits
        // idle until it completes — and a soft clack, no per-tick button spam)
        if (empty(stack)) {
            // held == 1 runs the reload once per press. reload stops the use, so firing needs a
            // new press.
            if (held == 1) reload(player, stack);
            return;
        }
        if (weapon.automatic()) {
            // first round waits for the aim time, then fire every cooldown
            if (held >= weapon.aimTicks() && !player.getCooldowns().isOnCooldown(stack)) {
                fire(player, stack);
            }
        } else if (held == weapon.aimTicks()) {      // semi: single shot at full aim
            fire(player, stack);
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
        // Semi: quick-click. Hold past a few ticks but not to the aim point → fire at
        // wherever you're facing. Early release = abort, never mis-shot. Auto just stops.
        int held = getUseDuration(stack, entity) - remainingTicks;
        // A release from tick 4 up to the aim point fires a shot. A release earlier than tick 4
        // fires nothing. A shot already fired is held back by the cooldown that fire sets.
        if (!weapon.automatic() && held >= 4 && entity instanceof ServerPlayer player) {
            if (!empty(stack)) fire(player, stack);
        }
        return true;
    }

    private void fire(ServerPlayer player, ItemStack stack) {
        if (player.getCooldowns().isOnCooldown(stack) || empty(stack)) return;
        // At least one tick, so a zero or negative weapon cooldown still gives the automatic loop
        // something to wait on.
        player.getCooldowns().addCooldown(stack, Math.max(1, weapon.cooldown()));
        // The hand that's actually using the item, so the muzzle side and the spent
        // round belong to the right slot.
        InteractionHand hand = player.isUsingItem()
                ? player.getUsedItemHand() : InteractionHand.MAIN_HAND;
        // Stopped before spawning, so the hold cannot also produce a second semi shot.
        if (!weapon.automatic()) player.stopUsingItem(); // one semi shot per click

        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Crosshair raycast (entity + block), then muzzle→point aim so shots don't fan
        // out off the shoulder. Short or steeply angled muzzle→point vectors fall back
        // to the pure look direction.
        Vec3 hit = aimPoint(player, eye, look);
        Vec3 from = muzzle(player, hand, eye, look);
        Vec3 delta = hit.subtract(from);
        // The eye-ray aim is used only when the hit point is at least 1.5 blocks from the muzzle
        // and within 60 degrees of the look (dot 0.5). Otherwise the shot goes straight along the
        // look.
        Vec3 dir = (delta.lengthSqr() < 1.5 * 1.5 || delta.normalize().dot(look) < 0.5) ? look : delta;
        dir = dir.normalize();
        // Each pellet is its own entity with its own spread, but one trigger pull spends only one
        // round.
        for (int i = 0; i < weapon.pellets(); i++) {
            GunShot shot = new GunShot(level, player, weapon);
            shot.setPos(from.x, from.y, from.z);
            shot.shoot(dir.x, dir.y, dir.z, weapon.speed(), weapon.spread());
            level.addFreshEntity(shot);
        }
        // Creative mode never spends rounds.
        if (!player.getAbilities().instabuild) stack.setDamageValue(stack.getDamageValue() + 1);  // one round spent
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                weapon.explode() > 0
                        ? SoundEvents.FIREWORK_ROCKET_BLAST
                        : SoundEvents.CROSSBOW_SHOOT,
                SoundSource.PLAYERS,
                weapon.water() ? 0.25f : 0.55f, weapon.automatic() ? 1.35f : 1.05f);
        // minimal recoil on the camera
        player.setXRot(player.getXRot() - weapon.recoil() * 12f);
    }

    private void reload(ServerPlayer player, ItemStack stack) {
        // The reload cooldown also blocks use() until the reload is over.
        player.getCooldowns().addCooldown(stack, weapon.reloadTicks());
        player.stopUsingItem();
        // The magazine size is the item's max durability (see ModItems), so damage 0 is a full
        // magazine.
        stack.setDamageValue(0);                     // full mag
        // one soft mechanical clack — not per-tick button noise
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 0.5f, 0.8f);
    }

    private static boolean empty(ItemStack stack) {
        // An item without durability is never empty.
        return stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage();
    }

    // Muzzle: 0.62 ahead of the eye, 0.28 to the side of the holding hand and 0.16
    // below the aim axis.
    static Vec3 muzzle(ServerPlayer player, InteractionHand hand, Vec3 eye, Vec3 look) {
        InteractionHand rightHand = player.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // The hand on the right side takes +0.28 and the other hand -0.28, mirroring the
        // muzzle.
        double right = (hand == rightHand) ? 0.28 : -0.28;
        float yawRad = player.getYRot() * ((float) Math.PI / 180F);
        // Horizontal unit vector toward the player's right, from yaw only. At yaw 0 (facing +Z) it
        // is (-1, 0, 0).
        Vec3 rightDir = new Vec3(-net.minecraft.util.Mth.cos(yawRad), 0, -net.minecraft.util.Mth.sin(yawRad));
        // right × look is perpendicular to both and points up for a forward look. It stays
        // non-zero even when looking straight up or down.
        Vec3 up = rightDir.cross(look).normalize();
        return eye.add(look.scale(0.62)).add(rightDir.scale(right)).add(up.scale(-0.16));
    }

    // Raycast crosshair aim: blocks (walls, terrain) end the ray first, then the nearest
    // pickable entity along the remaining ray wins.
    static Vec3 aimPoint(ServerPlayer player, Vec3 eye, Vec3 look) {
        // A miss aims at the point 96 blocks down the look.
        final double reach = 96.0;
        Vec3 end = eye.add(look.scale(reach));
        net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player);
        net.minecraft.world.phys.BlockHitResult block = player.level().clip(ctx);
        // A block hit shortens the ray, so an entity behind a wall never becomes the aim point.
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            end = block.getLocation();
        }
        net.minecraft.world.phys.AABB sweep = player.getBoundingBox()
                .expandTowards(end.subtract(eye)).inflate(1.0);
        net.minecraft.world.phys.EntityHitResult entity =
                net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(player,
                        eye, end, sweep,
                        e -> e.isPickable() && !e.isSpectator() && e != player,
                        eye.distanceToSqr(end));
        if (entity != null) return entity.getLocation();
        return end;
    }
}
