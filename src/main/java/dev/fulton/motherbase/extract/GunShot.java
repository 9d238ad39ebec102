package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.item.Weapons;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A shot. One projectile for every weapon: water, explosive, tranquilizer, piercing and sticking rounds differ
 * by the weapon's data rather than by subclass.
 *
 * A shot that is embedded, expired or has nothing left to do is discarded.
 */
public final class GunShot extends ThrowableItemProjectile {

    private static final EntityDataAccessor<String> WEAPON =
            SynchedEntityData.defineId(GunShot.class, EntityDataSerializers.STRING);

    /** Flight direction once embedded, zero while flying. */
    private static final EntityDataAccessor<Vector3fc> STUCK =
            SynchedEntityData.defineId(GunShot.class, EntityDataSerializers.VECTOR3);

    /** Who this already passed clean through, so piercing cannot hit the same target twice. */
    private final Set<UUID> pierced = new HashSet<>();
    /**
     * These fields live on the server and are not synced. On the client only STUCK tells whether a
     * shot is embedded.
     */
    private int pierceLeft;
    private UUID stuckMob;
    private Vec3 stuckOffset = Vec3.ZERO;
    private int stuckTicks;

    /** Used by the entity type factory; the weapon defaults to BURKOV. */
    public GunShot(EntityType<? extends GunShot> type, Level level) {
        super(type, level);
    }

    public GunShot(Level level, LivingEntity owner, Weapons.Weapon weapon) {
        super(ModEntities.GUN_SHOT, owner, level, new ItemStack(ModItems.tranqDart));
        this.entityData.set(WEAPON, weapon.id());
        // Pass-throughs remaining, spent one per pierced target.
        this.pierceLeft = weapon.pierce();
    }

    public Weapons.Weapon weapon() {
        Weapons.Weapon weapon = Weapons.get(entityData.get(WEAPON));
        // An id unknown to Weapons falls back to BURKOV, as does a shot built by the factory
        // constructor.
        return weapon != null ? weapon : Weapons.BURKOV;
    }

    /** Pin direction once embedded, or zeroes. */
    public Vector3fc stuckDir() {
        return entityData.get(STUCK);
    }

    public boolean isStuck() {
        return stuckDir().lengthSquared() > 0f || stuckMob != null;
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.tranqDart;
    }

    /** Water shots drop slightly faster. */
    @Override
    protected double getDefaultGravity() {
        return weapon().water() ? 0.012 : 0.01;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both are defined for every shot, including water shots that never set STUCK.
        builder.define(WEAPON, Weapons.BURKOV.id());
        // A zero vector means not embedded, since isStuck() tests its length.
        builder.define(STUCK, new Vector3f());
    }

    @Override
    public void tick() {
        // Stuck in a mob: ride along with it until it dies, disappears or 200 ticks pass.
        if (stuckMob != null && level() instanceof ServerLevel server) {
            Entity anchor = server.getEntity(stuckMob);
            // stuckTicks only advances while the host is found and alive, so a shot rides a mob
            // for at most 200 ticks.
            if (anchor != null && anchor.isAlive() && ++stuckTicks <= 200) {
                setOldPosAndRot();
                // The offset was taken from the host's feet when pinned and does not follow the
                // host's rotation.
                Vec3 host = anchor.position().add(stuckOffset);
                setPos(host.x, host.y, host.z);
                setDeltaMovement(Vec3.ZERO);
                // Returning before super.tick() means a riding shot neither falls nor collides.
                return;
            }
            discard();
            return;
        }
        // On the client a mob-pinned shot reaches this branch once STUCK is set, because stuckMob
        // is never set there. Discarding stays server-side.
        if (isStuck()) {
            // Embedded in a block: hold still, then go after 160 ticks.
            setOldPosAndRot();
            setDeltaMovement(Vec3.ZERO);
            if (!level().isClientSide() && ++stuckTicks > 160) {
                discard();
            }
            return;
        }
        super.tick();
        // Shots have a short lifetime, water shots shorter still.
        if (!level().isClientSide() && tickCount > (weapon().water() ? 12 : 40)) {
            discard();
        }
    }

    /** Shots are not saved with the world. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // canHitEntity also filters owner and pierced targets. The client leaves all hit handling
        // to the server.
        if (level().isClientSide() || target == getOwner() || pierced.contains(target.getUUID())) {
            return;
        }
        Weapons.Weapon weapon = weapon();

        // Water douses: fire is out, Blaze and Enderman are hurt, everything else slowed.
        if (weapon.water()) {
            // Water is checked before explosive, so a water weapon never explodes.
            splash(target);
            discard();
            return;
        }

        // Explosive: the explosion happens at the shot's position via ServerLevel.explode.
        if (weapon.explode() > 0f) {
            boom();
            if (target instanceof LivingEntity struck) {
                pin(struck, (byte) 3);
                shove(struck, 1.8); // a close hit punches
            }
            discard();
            return;
        }

        if (!(target instanceof LivingEntity living) || living instanceof Player && living == getOwner()) {
            discard();
            return;
        }

        // Against heavy armour (6 or more) the am_mrs4 embeds instead of passing through.
        boolean resisted = living.getArmorValue() >= 6;
        // pin and passesThrough never both hold. The am_mrs4 against armour 6 or more embeds if sticky
        // instead of passing through. Other piercing weapons never embed, and non-piercing ones
        // embed only when sticky.
        boolean pin = weapon.sticky() && (weapon.pierce() == 0 || weapon.id().equals("am_mrs4") && resisted);
        boolean passesThrough = weapon.pierce() > 0 && !(weapon.id().equals("am_mrs4") && resisted);

        if (weapon.tranq()) {
            // Tranquilizer shots deal no damage; TranqSleep handles the rest.
            shove(living, 1.0);
            // TranqSleep receives 35% of the shot's current velocity.
            TranqSleep.hit(living, getDeltaMovement().scale(0.35));
        } else {
            hurt(living, weapon);
            shove(living, 1.0);
            if (pin) pin(living, (byte) 1);     // embedded shot
            if (passesThrough) {
                pin(living, (byte) 2);           // entry wound …
                pinExit(living);                 // … and exit wound
            }
            if (weapon.crater()) pin(living, (byte) 3); // crater mark
        }

        // A piercing shot with no passes left still leaves entry and exit wounds, then ends below
        // because pin is false.
        if (passesThrough && pierceLeft > 0) {
            pierced.add(living.getUUID());
            pierceLeft--;
            // The nudge carries the shot past the body it just hit, and pierced keeps that target
            // from being struck again.
            setPos(position().add(getDeltaMovement().normalize().scale(0.35)));
            return; // carry on through
        }
        if (pin) {
            // Stop in the body and ride it from now on.
            Vec3 travel = getDeltaMovement();
            stuckMob = living.getUUID();
            stuckOffset = position().subtract(living.position());
            setDeltaMovement(Vec3.ZERO);
            // A near-motionless shot records no direction. STUCK stays zero and only stuckMob
            // marks it as embedded.
            if (travel.lengthSqr() > 1e-6) {
                Vec3 along = travel.normalize();
                entityData.set(STUCK, new Vector3f((float) along.x, (float) along.y, (float) along.z));
            }
            return;
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Weapons.Weapon weapon = weapon();
        if (level().isClientSide()) return;
        if (weapon.water()) {
            // Water shots splash and vanish.
            if (level() instanceof ServerLevel server) {
                Vec3 at = hit.getLocation();
                server.sendParticles(ParticleTypes.SPLASH, true, true,
                        at.x, at.y, at.z, 10, 0.2, 0.1, 0.2, 0.05);
            }
            discard();
            return;
        }
        if (weapon.explode() > 0f) {
            boom();
            discard();
            return;
        }
        Vec3 travel = getDeltaMovement();
        if (travel.lengthSqr() < 1e-6) { discard(); return; }   // a zero-delta impact has no direction to plant along
        Vec3 along = travel.normalize();
        Vec3 plant = hit.getLocation().add(along.scale(0.04)); // slightly past the hit point, along the flight line
        setPos(plant.x, plant.y, plant.z);
        // With motion zeroed and STUCK set, tick() treats the shot as embedded.
        setDeltaMovement(Vec3.ZERO);
        // Setting STUCK is what makes isStuck() true on both server and client.
        entityData.set(STUCK, new Vector3f((float) along.x, (float) along.y, (float) along.z));
        if (!level().isClientSide()) {
            level().playSound(null, plant.x, plant.y, plant.z, SoundEvents.ARROW_HIT, SoundSource.NEUTRAL, 0.3f, 1.4f);
        }
    }

    /** A shot does not hit its owner, and a pierced target is not hit twice. */
    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && entity != getOwner() && !pierced.contains(entity.getUUID());
    }

    private void hurt(LivingEntity target, Weapons.Weapon weapon) {
        if (level() instanceof ServerLevel server) {
            Entity owner = getOwner();
            // The shot is the direct source and the owner the cause. The owner may be null.
            target.hurtServer(server, server.damageSources().thrown(this, owner), weapon.damage());
        }
    }

    /** Knock away along travel, scaled by the weapon's knockback. */
    private void shove(LivingEntity target, double scale) {
        Vec3 travel = getDeltaMovement();
        // Without motion there is no direction, so no push and no collapse happen.
        if (travel.lengthSqr() < 1e-6) return;
        Vec3 along = travel.normalize().scale(weapon().knockback() * scale);
        // Lift is 0.12 plus a fifth of the vertical push. For example, knockback 1 at scale 1 in
        // level flight along X pushes (1, 0.12, 0).
        target.push(along.x, 0.12 + along.y * 0.2, along.z);
        // A sleeping target that takes the shove collapses.
        if (TranqSleep.isAsleep(target)) {
            SarosBridge.collapse(target, along);
        }
    }

    /** Puts out fire; hurts Blaze and Enderman, slows everything else living. */
    private void splash(Entity target) {
        target.clearFire();
        if (target instanceof LivingEntity living && level() instanceof ServerLevel server) {
            boolean hurtByWater = living.getType() == EntityTypes.BLAZE
                    || living.getType() == EntityTypes.ENDERMAN;
            if (hurtByWater) {
                living.hurtServer(server, server.damageSources().drown(), 6f);
            } else {
                // 40 ticks at amplifier 0 gives two seconds of Slowness I.
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
            }
            server.sendParticles(ParticleTypes.SPLASH, true, true,
                    living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ(),
                    12, 0.25, 0.25, 0.25, 0.08);
        }
    }

    /** Explodes at the shot's position with the weapon's power, breaking blocks like TNT, without fire. */
    private void boom() {
        if (level() instanceof ServerLevel server) {
            Vec3 at = position();
            server.explode(getOwner(), at.x, at.y, at.z, weapon().explode(), false, Level.ExplosionInteraction.TNT);
        }
    }

    /** Pin a piercing shot's exit wound, on the far side along the flight line. */
    private void pinExit(LivingEntity struck) {
        Vec3 along = getDeltaMovement().normalize();
        AABB box = struck.getBoundingBox();
        // The exit point sits 45% of the wider horizontal size past the centre along the flight
        // line. A 0.6-wide mob puts it 0.27 out.
        Vec3 from = box.getCenter().add(along.scale(Math.max(box.getXsize(), box.getZsize()) * 0.45));
        sendPin(struck, from, along, (byte) 2);
    }

    private void pin(LivingEntity struck, byte kind) {
        Vec3 travel = getDeltaMovement();
        // Without motion, aim from the shot toward the target's mid-height instead.
        if (travel.lengthSqr() < 1e-6) travel = struck.position().add(0, struck.getBbHeight() * 0.5, 0).subtract(position());
        Vec3 along = travel.normalize();
        // The segment runs from half a block behind the shot to half a block past its next step.
        // Where it first meets the box is the wound, or the box centre if it misses.
        Vec3 near = position().subtract(along.scale(0.5));
        Vec3 far = position().add(travel).add(along.scale(0.5));
        AABB box = struck.getBoundingBox();
        Vec3 inside = box.clip(near, far).orElseGet(() -> box.getCenter());
        sendPin(struck, inside, along, kind);
    }

    private void sendPin(LivingEntity struck, Vec3 from, Vec3 along, byte kind) {
        Net.sendTracking(struck, new Packets.DartPinS2C(struck.getUUID(),
                (float) from.x, (float) from.y, (float) from.z,
                (float) along.x, (float) along.y, (float) along.z, kind,
                weapon().ammo()));
    }
}
