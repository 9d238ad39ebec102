/*
 * Runs the ride helicopter as a phase machine. The phase and the idle counter sit in synched
 * entity data so the client sees them, while the owner, the descent points and the flags stay
 * server-side. interact() picks the action by phase: it departs, delivers a load, or switches to
 * FLY and boards. tick() hands FLY, INBOUND and LEAVE to HeliTaxi each server tick. Saving and
 * loading fold every moving phase back to WAIT.
 */
package dev.fulton.motherbase.travel;

import dev.fulton.motherbase.extract.CarryLoad;
import dev.fulton.motherbase.item.ModEntities;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The transport helicopter. WAIT stands on the ground for a rider, FLY carries one, PARK
 * stands at the destination, INBOUND descends to its landing point and LEAVE flies off.
 * The flight legs are driven by HeliTaxi. While waiting unridden, LIFT counts the ticks
 * until it leaves on its own.
 */
public class Helicopter extends Entity {
    /**
     * Values stored in PHASE; the per-phase branches in interact() and tick() read them.
     */
    public static final int WAIT = 0;
    public static final int FLY = 1;
    public static final int PARK = 2;
    public static final int INBOUND = 3;
    public static final int LEAVE = 4;

    /**
     * Synched so phase() and lift() also answer correctly on the client.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(Helicopter.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFT =
            SynchedEntityData.defineId(Helicopter.class, EntityDataSerializers.INT);

    /**
     * place() and readAdditionalSaveData() fall back to this same value, so owner() never returns
     * null.
     */
    private UUID owner = new UUID(0L, 0L);
    /**
     * Set through markFinished() so that remove() skips the HeliTaxi.abort call.
     */
    private boolean finishing;
    // Where an armed descent starts and where it lands.
    private double fromX, fromY, fromZ;
    private double landX, landY, landZ;
    private boolean returning;
    private boolean goodbye;
    /**
     * Set only by armDescent() or by loading, and never cleared here; it picks where an idle
     * helicopter starts its LEAVE leg.
     */
    private boolean hasLanding;

    public Helicopter(EntityType<? extends Helicopter> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the helicopter moves only where setPos puts it; it
        // neither falls nor collides.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public Helicopter(Level level) {
        this(ModEntities.HELICOPTER, level);
    }

    /** Put it at a point facing a yaw, in the given phase. */
    public void place(double x, double y, double z, float yaw, UUID owner, int phase) {
        // A null owner becomes the default value, keeping the field non-null.
        this.owner = owner == null ? new UUID(0L, 0L) : owner;
        this.setPos(x, y, z);
        this.setYRot(yaw);
        // Setting the previous rotations to the new ones stops the client from interpolating a
        // swing from the old heading.
        this.yRotO = yaw;
        this.setXRot(0.0f);
        this.xRotO = 0.0f;
        this.setDeltaMovement(Vec3.ZERO);
        this.entityData.set(PHASE, phase);
        // Resetting LIFT restarts the idle countdown each time it is placed.
        this.entityData.set(LIFT, 0);
    }

    public int phase() {
        return this.entityData.get(PHASE);
    }

    public int lift() {
        return this.entityData.get(LIFT);
    }

    public void setLift(int ticks) {
        this.entityData.set(LIFT, ticks);
    }

    public boolean waiting() {
        return phase() == WAIT;
    }

    public boolean parked() {
        return phase() == PARK;
    }

    public UUID owner() {
        return owner;
    }

    public void markFinished() {
        this.finishing = true;
    }

    /** Arm a descent from one point to a landing point. */
    public void armDescent(double fromX, double fromY, double fromZ, double landX, double landY, double landZ) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.fromZ = fromZ;
        this.landX = landX;
        this.landY = landY;
        this.landZ = landZ;
        this.hasLanding = true;
    }

    public boolean hasLanding() { return hasLanding; }
    public double fromX() { return fromX; }
    public double fromY() { return fromY; }
    public double fromZ() { return fromZ; }
    public double landX() { return landX; }
    public double landY() { return landY; }
    public double landZ() { return landZ; }

    public void setReturning(boolean on) {
        this.returning = on;
    }

    public boolean returning() {
        return returning;
    }

    public void setGoodbye(boolean on) {
        this.goodbye = on;
    }

    public boolean goodbye() {
        return goodbye;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A new helicopter starts in WAIT with an idle count of zero.
        builder.define(PHASE, WAIT);
        builder.define(LIFT, 0);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) {
        // The client always reports success so the hand swings; the server makes the real
        // decision.
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Clicks do nothing while it is descending or leaving.
        if (phase() == INBOUND || phase() == LEAVE) return InteractionResult.PASS;
        // A parked helicopter offers departure.
        if (phase() == PARK) {
            HeliTaxi.depart(this, sp);
            return InteractionResult.SUCCESS;
        }
        // Already in flight: nothing more to do.
        if (phase() == FLY) return InteractionResult.SUCCESS;
        // Carrying a load (or just having handed one over): deliver it into the helicopter.
        if (CarryLoad.holding(sp) || CarryLoad.justDelivered(sp)) {
            CarryLoad.deliver(sp, this);
            return InteractionResult.SUCCESS;
        }
        // Otherwise board and take off.
        entityData.set(PHASE, FLY);
        HeliTaxi.board(this, sp);
        return InteractionResult.SUCCESS;
    }

    /** Seat a rider inside, facing backward from the helicopter's heading. */
    public void seat(Player p) {
        // startRiding passes force flags; canAddPassenger() still limits the helicopter to one
        // player.
        p.startRiding(this, true, true);
        // A heading of 90 gives 270, which wraps to -90, so the rider faces the tail.
        float yaw = Mth.wrapDegrees(this.getYRot() + 180.0f);
        p.setYRot(yaw);
        p.setYHeadRot(yaw);
        p.setXRot(10.0f);
        p.setPose(Pose.SITTING);
        p.fallDistance = 0.0;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only a player can ride, and only while the single seat is empty.
        return this.getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float scale) {
        // One seat, a little toward the nose.
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        // For yaw 0 this gives fx 0 and fz 1, so the seat offset is (0, 0.85, 0.45). For yaw 90 it
        // is (-0.45, 0.85, about 0).
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        return new Vec3(fx * 0.45, 0.85, fz * 0.45);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Returning false means no damage source can hurt or destroy it.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Cannot be damaged.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides each tick, keeping riders seated and clearing their fall distance so
        // leaving a high flight does no fall damage.
        for (Entity e : this.getPassengers()) {
            if (e instanceof Player p) {
                p.setPose(Pose.SITTING);
                p.fallDistance = 0.0;
            }
        }
        // The HeliTaxi legs and the idle timer run only on the server.
        if (this.level().isClientSide()) return;
        if (phase() == FLY) {
            HeliTaxi.fly(this);
        } else if (phase() == INBOUND) {
            HeliTaxi.descend(this);
        } else if (phase() == LEAVE) {
            HeliTaxi.exit(this);
        } else if (phase() == WAIT && this.getPassengers().isEmpty()) {
            // Left unboarded for too long, it leaves on its own.
            int waiting = lift() + 1;
            setLift(waiting);
            // 20 * 20 is 400 ticks, about 20 seconds at 20 ticks per second; the count grows only
            // while the helicopter waits empty.
            if (waiting >= 20 * 20) {
                // Leave from the landing point if it has one, else from where it stands.
                boolean landing = hasLanding();
                // place() keeps the owner and yaw, switches to LEAVE and sets LIFT back to zero.
                place(landing ? landX() : getX(), landing ? landY() : getY(),
                        landing ? landZ() : getZ(), getYRot(), owner(), LEAVE);
            }
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // If it is removed mid-flight without markFinished(), the owner's ride is aborted through
        // HeliTaxi.
        if (!finishing && phase() == FLY) {
            HeliTaxi.abort(owner);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        // An empty or missing Owner keeps the current owner; a malformed one becomes the default
        // value.
        String id = in.getStringOr("Owner", "");
        if (!id.isEmpty()) {
            try {
                owner = UUID.fromString(id);
            } catch (IllegalArgumentException ignored) {
                owner = new UUID(0L, 0L);
            }
        }
        int p = in.getIntOr("Phase", WAIT);
        // A moving phase can't resume after a load, so it becomes WAIT.
        if (p == FLY || p == INBOUND || p == LEAVE)
            p = WAIT;
        // A missing landing coordinate falls back to the entity's position at load time.
        landX = in.getDoubleOr("LandX", getX());
        landY = in.getDoubleOr("LandY", getY());
        landZ = in.getDoubleOr("LandZ", getZ());
        hasLanding = in.getBooleanOr("HasLanding", false);
        // A helicopter saved while arriving or leaving is put down at its landing point.
        if (in.getBooleanOr("Inbound", false)) {
            setPos(landX, landY, landZ);
        }
        entityData.set(PHASE, p);
        // The idle timer restarts after every load.
        entityData.set(LIFT, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putString("Owner", owner.toString());
        // For example, LEAVE saves Phase WAIT with Inbound true, while FLY saves WAIT with Inbound
        // false and reloads wherever it was.
        boolean inbound = phase() == INBOUND || phase() == LEAVE;
        int p = phase() == FLY || inbound ? WAIT : phase();
        out.putInt("Phase", p);
        out.putBoolean("Inbound", inbound);
        // Only the landing point is saved, so the descent start, returning, goodbye and finishing
        // return to their defaults after a reload.
        out.putDouble("LandX", landX);
        out.putDouble("LandY", landY);
        out.putDouble("LandZ", landZ);
        out.putBoolean("HasLanding", hasLanding);
    }
}
