/*
 * Entity for one piece of a ragdoll rig. Its role (torso, head or limb) sets its collision box and
 * is synced to clients along with the owning rig's entity id and an anchor point. The role,
 * anchor, rest length and rig UUID are written to saves; the rig's entity id is not. Player damage
 * is forwarded to the rig found by that id. On the server the part discards itself after its
 * second tick once that id no longer resolves to a RagdollRig, and any removal is reported to
 * Ragdolls.forget.
 */
package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.item.ModEntities;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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
 * One rigid piece of a {@link RagdollRig}, an entity with its own collision box.
 */
public class RagdollPart extends Entity {

    /**
     * These values are synced to clients through entity data; rigUuid and restLength below are
     * plain fields.
     */
    private static final EntityDataAccessor<Byte> ROLE =
            SynchedEntityData.defineId(RagdollPart.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> RIG =
            SynchedEntityData.defineId(RagdollPart.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ANCHOR_X =
            SynchedEntityData.defineId(RagdollPart.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANCHOR_Y =
            SynchedEntityData.defineId(RagdollPart.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANCHOR_Z =
            SynchedEntityData.defineId(RagdollPart.class, EntityDataSerializers.FLOAT);

    private UUID rigUuid = new UUID(0L, 0L);
    /**
     * The setter floors this at 0.2; 0.6 is also the value used when a save lacks Rest.
     */
    private float restLength = 0.6f;

    public RagdollPart(EntityType<? extends RagdollPart> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    public RagdollPart(Level level, RagdollRole role) {
        this(ModEntities.RAGDOLL_PART, level);
        this.setRole(role);
    }

    public RagdollRole role() {
        return RagdollRole.from(this.entityData.get(ROLE));
    }

    public void setRole(RagdollRole role) {
        this.entityData.set(ROLE, role.id());
        // The box size depends on the role, so it is recomputed at once here; clients recompute it
        // in onSyncedDataUpdated.
        this.refreshDimensions();
    }

    /** Entity id of the rig that owns this part. */
    public int rigId() {
        // This id is not written by addAdditionalSaveData, so a loaded part reads 0 until setRigId
        // is called.
        return this.entityData.get(RIG);
    }

    public void setRigId(int rigId) {
        this.entityData.set(RIG, rigId);
    }

    public UUID rigUuid() {
        return this.rigUuid;
    }

    public void setRigUuid(UUID rigUuid) {
        this.rigUuid = rigUuid == null ? new UUID(0L, 0L) : rigUuid;
    }

    public float restLength() {
        return this.restLength;
    }

    public void setRestLength(float restLength) {
        this.restLength = Math.max(0.2f, restLength);
    }

    public Vec3 anchor() {
        return new Vec3(this.entityData.get(ANCHOR_X), this.entityData.get(ANCHOR_Y), this.entityData.get(ANCHOR_Z));
    }

    public void setAnchor(Vec3 anchor) {
        Vec3 value = anchor == null ? Vec3.ZERO : anchor;
        this.entityData.set(ANCHOR_X, (float) value.x);
        this.entityData.set(ANCHOR_Y, (float) value.y);
        this.entityData.set(ANCHOR_Z, (float) value.z);
    }

    /** Collision-box width for a role. */
    public static float boxWidth(RagdollRole role) {
        // The switch lists every role with no default, so a new RagdollRole constant will not
        // compile until it gets a case here and in boxHeight.
        return switch (role) {
            case TORSO -> 0.7f;
            case HEAD -> 0.45f;
            case LIMB -> 0.3f;
        };
    }

    /** Collision-box height for a role. */
    public static float boxHeight(RagdollRole role) {
        return switch (role) {
            case TORSO -> 0.5f;
            case HEAD -> 0.45f;
            case LIMB -> 0.3f;
        };
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A new part starts as a LIMB with rig id 0 and an anchor at the origin.
        builder.define(ROLE, RagdollRole.LIMB.id());
        builder.define(RIG, 0);
        builder.define(ANCHOR_X, 0f);
        builder.define(ANCHOR_Y, 0f);
        builder.define(ANCHOR_Z, 0f);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Runs when a synced role arrives, so each side resizes the box to match.
        if (ROLE.equals(key)) {
            this.refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        RagdollRole role = this.role();
        return EntityDimensions.scalable(boxWidth(role), boxHeight(role));
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        // Not pushable, so other entities do not shove the piece around.
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        // Pieces never collide with one another.
        return !(other instanceof RagdollPart) && super.canBeCollidedWith(other);
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage from players is passed on to the owning rig; anything else is ignored.
        if (source.getEntity() instanceof Player) {
            // The rig is looked up by its synced entity id in this level; its own hurt result is
            // returned.
            Entity rig = level.getEntity(this.rigId());
            if (rig instanceof RagdollRig owner) {
                return owner.hurtServer(level, source, amount);
            }
        }
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // The role is stored as an int and narrowed back to a byte before lookup.
        this.setRole(RagdollRole.from((byte) input.getIntOr("Role", RagdollRole.LIMB.id())));
        this.setRestLength(input.getFloatOr("Rest", 0.6f));
        this.setAnchor(new Vec3(
                input.getFloatOr("AnchorX", 0f),
                input.getFloatOr("AnchorY", 0f),
                input.getFloatOr("AnchorZ", 0f)));
        String uuid = input.getStringOr("Rig", "");
        // An empty string means no rig was saved; an unparseable one goes through
        // setRigUuid(null).
        if (!uuid.isEmpty()) {
            try {
                this.setRigUuid(UUID.fromString(uuid));
            } catch (IllegalArgumentException ignored) {
                this.setRigUuid(null);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Role", this.role().id());
        output.putFloat("Rest", this.restLength);
        output.putFloat("AnchorX", this.entityData.get(ANCHOR_X));
        output.putFloat("AnchorY", this.entityData.get(ANCHOR_Y));
        output.putFloat("AnchorZ", this.entityData.get(ANCHOR_Z));
        output.putString("Rig", this.rigUuid.toString());
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only display the part; the rig check and discard run on the server.
        if (this.level().isClientSide()) {
            return;
        }
        // A piece whose rig is gone has nothing left to keep it in place.
        if (this.tickCount > 2 && !(this.level().getEntity(this.rigId()) instanceof RagdollRig)) {
            this.discard();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Called after super.remove, so Ragdolls.forget runs for every removal reason, including
        // discard.
        Ragdolls.forget(this);
    }
}
