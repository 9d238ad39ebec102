// Stand-in for Minecraft's net.minecraft.world.entity.Mob: AI-driven living entity with target, navigation, look control and NoAI.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Adds a target, navigation, look control and NoAI, saddle and persistence flags to a living
 * entity.
 */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean saddled;
    private final PathNavigation navigation;
    private final LookControl lookControl;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { this.persistenceRequired = true; }

    /** A saddled mount is steered by its first passenger when that is a player. */
    @Override
    public LivingEntity getControllingPassenger() {
        return saddled && getFirstPassenger() instanceof Player p ? p : null;
    }

    /** A ridden mount turns to where its rider looks, before the hooks on LivingEntity's method run. */
    @Override
    protected void tickRidden(Player player, Vec3 input) {
        setYRot(player.getYRot());
        setXRot(player.getXRot() * 0.5f);
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
        super.tickRidden(player, input);
    }

    /** True in daylight under open sky, when not wet. */
    public boolean isSunBurnTick() {
        // Checks only clock time, sky view and water, with no chance roll, light level or rain
        // check as in the game, so it is true on every such tick.
        if (!(level() instanceof ServerLevel server) || isInWater()) return false;
        long time = server.getOverworldClockTime() % 24000L;
        return time < 12000L && server.canSeeSky(blockPosition());
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = level.damageSources().mobAttack(this);
        boolean hurt = target.hurtServer(level, source, damage);
        if (hurt) {
            setLastHurtMob(target);
            if (target instanceof LivingEntity living) {
                double yaw = getYRot() * Math.PI / 180.0;
                // Always adds a 0.4 push on top of the one from hurtServer, unlike the game, which
                // adds one only for positive attack knockback, at half of it.
                living.knockback(0.4, Math.sin(yaw), -Math.cos(yaw));
            }
        }
        return hurt;
    }

    public void swingForAttack(InteractionHand hand) {
        swing(hand);
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    @Override
    public void aiStep() {
        if (noAi && !(getControllingPassenger() instanceof Player)) {
            xxa = 0.0f;
            zza = 0.0f;
            return;
        }
        super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        if (target != null && (!target.isAlive() || target.isRemoved() || target.level() != level())) target = null;
        navigation.tick();
        lookControl.tick();
    }

    @Override
    public void travel(Vec3 input) {
        super.travel(input);
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("NoAI", noAi);
        out.putBoolean("PersistenceRequired", persistenceRequired);
        out.putBoolean("Saddled", saddled);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        noAi = in.getBooleanOr("NoAI", false);
        persistenceRequired = in.getBooleanOr("PersistenceRequired", false);
        saddled = in.getBooleanOr("Saddled", false);
    }
}
