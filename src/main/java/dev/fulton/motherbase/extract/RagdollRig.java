/*
 * Server-side entity that takes the place of a sleeping mob while a JointBody simulates it: each
 * server tick it steps the body, moves itself and the mob to the body's rest point, and sends the
 * packed joint positions to players tracking it. The mob is linked twice, by a saved UUID and by a
 * synced numeric id that mob() refreshes when the id lookup misses. applyPose and renderNode keep
 * a current and a previous flat xyz array so node positions can be interpolated between updates.
 * When the mob is missing, dead or no longer asleep, the rig discards itself and every RagdollPart
 * carrying its UUID.
 */
package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.item.FultonDeviceItem;
import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RagdollRig extends Entity {
    /**
     * Synced entity id of the bound mob, readable on both sides through mobId; it is 0 until
     * bindMob runs.
     */
    private static final EntityDataAccessor<Integer> MOB =
            SynchedEntityData.defineId(RagdollRig.class, EntityDataSerializers.INT);

    /**
     * Persistent link to the mob; unlike the numeric id it is written to save data and survives
     * reload.
     */
    private UUID mobUuid = new UUID(0, 0);
    /**
     * Null until start is called or tick builds one; while null, rest() returns null and hits do
     * nothing.
     */
    private JointBody body;
    /**
     * Flat x,y,z triples, three floats per node; starts empty, so nodeCount is 0 and renderNode
     * falls back to the entity position.
     */
    private float[] pose = new float[0];
    private float[] posePrev = new float[0];

    public RagdollRig(EntityType<? extends RagdollRig> type, Level level) {
        super(type, level);
        // The rig is placed directly from the body each tick, so vanilla movement and gravity are
        // switched off.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public RagdollRig(Level level) {
        this(ModEntities.RAGDOLL_RIG, level);
    }

    /**
     * Sets both links: the UUID for lookups after reload, and the numeric id, which is synced to
     * clients.
     */
    public void bindMob(LivingEntity mob) {
        this.mobUuid = mob.getUUID();
        this.entityData.set(MOB, mob.getId());
    }

    public int mobId() {
        return this.entityData.get(MOB);
    }

    public UUID mobUuid() {
        return this.mobUuid;
    }

    /**
     * Publishes the first pose at once rather than waiting for the next tick.
     */
    public void start(JointBody body) {
        this.body = body;
        publish();
    }

    public Vec3 rest() {
        return this.body == null ? null : this.body.rest();
    }

    public int nodeCount() {
        return this.pose.length / 3;
    }

    public void applyPose(float[] xyz) {
        // Rejects null, fewer than three floats, or a length that is not a multiple of three (for
        // example 7), leaving the current pose unchanged.
        if (xyz == null || xyz.length < 3 || xyz.length % 3 != 0) {
            return;
        }
        // When the node count changes there is nothing to interpolate from.
        this.posePrev = this.pose.length == xyz.length ? this.pose : xyz.clone();
        // The array is stored by reference, not copied.
        this.pose = xyz;
    }

    /**
     * Interpolates linearly from posePrev to pose by partial; for example prev x 2.0, current x
     * 4.0 and partial 0.25 give 2.5. Indices past the last node return the entity position.
     */
    public Vec3 renderNode(int index, float partial) {
        int i = index * 3;
        if (i + 2 >= this.pose.length) {
            return this.position();
        }
        // If the arrays differ in length, the current value is used as the start, so there is no
        // interpolation.
        float px = this.posePrev.length == this.pose.length ? this.posePrev[i] : this.pose[i];
        float py = this.posePrev.length == this.pose.length ? this.posePrev[i + 1] : this.pose[i + 1];
        float pz = this.posePrev.length == this.pose.length ? this.posePrev[i + 2] : this.pose[i + 2];
        return new Vec3(
                Mth.lerp(partial, px, this.pose[i]),
                Mth.lerp(partial, py, this.pose[i + 1]),
                Mth.lerp(partial, pz, this.pose[i + 2]));
    }

    public void discardAll() {
        if (this.level() instanceof ServerLevel server) {
            // Only parts within 12 blocks whose rigUuid matches this rig are swept.
            AABB search = this.getBoundingBox().inflate(12.0);
            for (RagdollPart part : server.getEntitiesOfClass(RagdollPart.class, search,
                    p -> this.getUUID().equals(p.rigUuid()))) {
                if (!part.isRemoved()) {
                    part.discard();
                }
            }
            // discard goes through the overridden remove below, which sweeps parts again with an
            // 8-block box.
            if (!this.isRemoved()) {
                this.discard();
            }
            return;
        }
        this.discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(MOB, 0);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Fixed 1.15 by 1.0 box whatever the pose, so the rig can be clicked and hit.
        return EntityDimensions.scalable(1.15f, 1.0f);
    }

    /**
     * Only a held Fulton device does anything; on the server the lift targets the bound mob, not
     * the rig, and clients just return SUCCESS.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof FultonDeviceItem)) {
            return InteractionResult.PASS;
        }
        if (this.level() instanceof ServerLevel server) {
            LivingEntity mob = mob(server);
            if (mob == null) {
                return InteractionResult.PASS;
            }
            return FultonDeviceItem.lift(stack, player, mob, hand);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A player's hit becomes a shove along their look direction, flattened to XZ and scaled to
        // length 0.45; look (0.6, -0.6, 0.8) gives m = 1.0 and a push of (0.27, 0, 0.36). Looking
        // straight up or down falls back to +Z. Both branches return false, so the rig never takes
        // damage.
        if (source.getEntity() instanceof Player player && this.body != null) {
            Vec3 look = player.getLookAngle();
            double px = look.x;
            double pz = look.z;
            double m = Math.sqrt(px * px + pz * pz);
            if (m < 0.0001) {
                px = 0;
                pz = 1;
            } else {
                px /= m;
                pz /= m;
            }
            this.body.shove(new Vec3(px * 0.45, 0, pz * 0.45));
            return false;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Simulation runs only on the server.
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity mob = mob(server);
        if (mob == null || !mob.isAlive() || !TranqSleep.isAsleep(mob)) {
            discardAll();
            return;
        }
        // The body is not saved, so a rig loaded from disk rebuilds it here from the mob with no
        // impulse.
        if (this.body == null) {
            this.body = JointBody.create(mob, Vec3.ZERO);
        }
        this.body.step(server);
        Vec3 rest = this.body.rest();
        this.setPos(rest.x, rest.y, rest.z);
        // Pins the mob to the rest point with zero velocity and fall distance, so it follows the
        // ragdoll and builds up no fall damage.
        mob.teleportTo(rest.x, rest.y, rest.z);
        mob.setDeltaMovement(Vec3.ZERO);
        mob.fallDistance = 0;
        publish();
    }

    /**
     * Sends this rig's id and the packed body to tracking players; does nothing on clients or
     * before a body exists.
     */
    private void publish() {
        if (this.body == null || !(this.level() instanceof ServerLevel)) {
            return;
        }
        Packets.RagdollPoseS2C payload =
                new Packets.RagdollPoseS2C(this.getId(), this.body.pack());
        Net.sendTracking(this, payload);
    }

    /**
     * Tries the numeric id first but accepts it only if the UUID matches too; otherwise looks the
     * mob up by UUID and re-syncs its current id.
     */
    private LivingEntity mob(ServerLevel server) {
        Entity direct = server.getEntity(this.mobId());
        if (direct instanceof LivingEntity living && living.getUUID().equals(this.mobUuid)) {
            return living;
        }
        Entity byUuid = server.getEntity(this.mobUuid);
        if (byUuid instanceof LivingEntity living) {
            this.entityData.set(MOB, living.getId());
            return living;
        }
        return null;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing key leaves mobUuid unchanged; a malformed string resets it to the
        // constructor's value.
        String raw = input.getStringOr("Mob", "");
        if (raw.isEmpty()) {
            return;
        }
        try {
            this.mobUuid = UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            this.mobUuid = new UUID(0, 0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putString("Mob", this.mobUuid.toString());
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (this.level() instanceof ServerLevel server) {
            List<RagdollPart> leftover = server.getEntitiesOfClass(RagdollPart.class,
                    this.getBoundingBox().inflate(8.0),
                    p -> this.getUUID().equals(p.rigUuid()));
            for (RagdollPart part : leftover) {
                if (!part.isRemoved()) {
                    part.discard();
                }
            }
        }
    }
}
