// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, damage and death, effects, attributes, hands, riding input.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health, effects, hands and riding input, and runs one simplified tick of damage, effects,
 * AI and movement.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    public int invulnerableTime;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    public float yBodyRot;
    public float yHeadRot;
    public boolean swinging;
    public InteractionHand swingingArm;
    private float speed;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private int ticksUsingItem;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    // ---- attributes ----
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0.0f, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0f; }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0f;
    }

    public boolean isBaby() { return false; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() && !source.bypassesInvulnerability() || isDeadOrDying()) return false;
        if (source.isFire() && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (source.isFire() && fireImmune()) return false;
        // Refuses every hit while invulnerableTime is above 10, unlike the game, which still
        // applies a stronger hit minus the damage already taken.
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) return false;
        // Armor cuts damage by armor/25, up to 20 points, with no toughness and no
        // damage-dependent drop, unlike the game: 10 damage against 20 armor leaves 2 here but 4
        // in the game.
        amount = Math.max(0.0f, amount * (1.0f - Math.min(20.0f, getArmorValue()) / 25.0f));
        invulnerableTime = 20;
        hurtDuration = 10;
        hurtTime = hurtDuration;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        Entity direct = source.getDirectEntity();
        if (direct != null && !source.isExplosion()) {
            double dx = direct.getX() - getX();
            double dz = direct.getZ() - getZ();
            knockback(0.4, dx, dz);
        }
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * Ignores knockback resistance, which in the game scales strength by one minus that attribute.
     */
    public void knockback(double strength, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-5) return;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(dx, 0.0, dz).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
        needsSync = true;
    }

    /**
     * Only sets the dying pose and calls the hooks, while the game also drops loot and experience
     * here.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        setPose(Pose.DYING);
        for (java.util.function.BiConsumer<LivingEntity, DamageSource> hook : DEATH) hook.accept(this, source);
    }

    /** Told when a living entity dies (the loader's death events hook here). */
    public static final java.util.List<java.util.function.BiConsumer<LivingEntity, DamageSource>> DEATH = new java.util.concurrent.CopyOnWriteArrayList<>();

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = tickCount;
        }
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
            return true;
        }
        if (old.update(effect)) {
            old.getEffect().value().addAttributeModifiers(this, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        effect.value().removeAttributeModifiers(this);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (!effect.tick()) {
                it.remove();
                effect.getEffect().value().removeAttributeModifiers(this);
            }
        }
    }

    // ---- hands and items ----
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean broadcast) {
        swing(hand, SwingAnimation.DEFAULT, broadcast);
    }

    /**
     * Ignores the animation and the broadcast flag and only records the arm, while the game also
     * starts the swing timer and, on a server, sends the animation to clients.
     */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean broadcast) {
        swinging = true;
        swingingArm = hand;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getTicksUsingItem() { return isUsingItem() ? ticksUsingItem : 0; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        ticksUsingItem = 0;
    }

    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        ticksUsingItem++;
        if (--useItemRemaining <= 0 && isUsingItem()) {
            stopUsingItem();
        }
    }

    // ---- movement ----
    public boolean isJumping() { return jumping; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    protected double getDefaultGravity() { return 0.08; }

    @Override
    public void tick() {
        baseTick();
        if (getVehicle() != null) getVehicle().positionRider(this);
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        updatingUsingItem();
        if (!level().isClientSide()) tickEffects();
        if (lastHurtByMob != null && tickCount - lastHurtByMobTimestamp > 100) lastHurtByMob = null;
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        aiStep();
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (level() instanceof ServerLevel server) serverAiStep();
        if (isPassenger()) return;
        Vec3 input = new Vec3(xxa, yya, zza);
        LivingEntity driver = getControllingPassenger();
        if (driver instanceof Player player && isAlive()) {
            travelRidden(player, input);
        } else if (isEffectiveAi()) {
            travel(input);
        }
        if (!level().isClientSide()) pushEntities();
    }

    /** Overlapping pushable entities are nudged apart, a little each tick. */
    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isPassengerOfSameVehicle(this))) {
            double dx = other.getX() - getX(), dz = other.getZ() - getZ(), d = Math.sqrt(dx * dx + dz * dz);
            if (d >= 0.01) other.push(dx / d * 0.05, 0.0, dz / d * 0.05);
        }
    }

    protected void serverAiStep() {
    }

    public boolean isEffectiveAi() { return !level().isClientSide(); }

    protected void travelRidden(Player player, Vec3 input) {
        Vec3 ridden = getRiddenInput(player, input);
        tickRidden(player, ridden);
        if (isEffectiveAi()) {
            setSpeed(getRiddenSpeed(player));
            travel(ridden);
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return input;
    }

    protected void tickRidden(Player player, Vec3 input) {
    }

    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public void travel(Vec3 input) {
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 local = input.lengthSqr() > 1.0 ? input.normalize() : input;
            float s = getSpeed();
            double sin = Math.sin(getYRot() * Math.PI / 180.0);
            double cos = Math.cos(getYRot() * Math.PI / 180.0);
            double mx = (local.x * cos - local.z * sin) * s;
            double mz = (local.z * cos + local.x * sin) * s;
            setDeltaMovement(getDeltaMovement().add(mx, 0.0, mz));
        }
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        // Ground drag is fixed at 0.546, the default block's value, where the game takes it from
        // the block below, so ice gives no extra slide here.
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, v.y * 0.98, v.z * drag);
    }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Writes effects under flat numbered keys with a count, unlike the game's list of effect
        // records, so saves made here and in the game do not match.
        out.putFloat("Health", health);
        out.putInt("DeathTime", deathTime);
        out.putInt("HurtTime", hurtTime);
        int i = 0;
        for (MobEffectInstance effect : activeEffects.values()) {
            out.putString("Effect" + i, MobEffects.idOf(effect.getEffect()));
            out.putInt("EffectDuration" + i, effect.getDuration());
            out.putInt("EffectAmplifier" + i, effect.getAmplifier());
            i++;
        }
        out.putInt("EffectCount", i);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        health = in.getFloatOr("Health", getMaxHealth());
        deathTime = in.getIntOr("DeathTime", 0);
        hurtTime = in.getIntOr("HurtTime", 0);
        int count = in.getIntOr("EffectCount", 0);
        for (int i = 0; i < count; i++) {
            Holder<MobEffect> effect = MobEffects.byId(in.getStringOr("Effect" + i, ""));
            if (effect != null) {
                addEffect(new MobEffectInstance(effect, in.getIntOr("EffectDuration" + i, 0),
                        in.getIntOr("EffectAmplifier" + i, 0)));
            }
        }
    }
}
