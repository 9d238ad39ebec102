// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, motion, box, tags, riding, synched data, saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Entity state is kept in plain fields rather than synched data, and saving writes flat keys.
 * Ticking, movement and collision do less than Minecraft's, as noted at each place.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean noPhysics;
    public double fallDistance;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public boolean needsSync;
    public boolean syncVelocity;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int airSupply = 300;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getScoreboardName() { return uuid.toString(); }
    public SynchedEntityData getEntityData() { return entityData; }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    // ---- tags ----
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ---- position and rotation ----
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockY() { return Mth.floor(position.y); }
    public Vec3 position() { return position; }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y),
                Mth.lerp(partialTick, zo, position.z));
    }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public float getYRot() { return yRot; }
    /**
     * A non-finite angle sets 0 in these setters, whereas Minecraft logs it and keeps the previous
     * angle.
     */
    public void setYRot(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot : 0.0f; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = Float.isFinite(xRot) ? Math.clamp(xRot % 360.0f, -90.0f, 90.0f) : 0.0f; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    /**
     * partialTick is ignored here, unlike Minecraft, which interpolates between the old and the
     * current rotation.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(xRot, yRot); }

    protected final Vec3 calculateViewVector(float pitch, float yaw) {
        float p = pitch * Mth.DEG_TO_RAD;
        float y = -yaw * Mth.DEG_TO_RAD;
        float cy = Mth.cos(y);
        float sy = Mth.sin(y);
        float cp = Mth.cos(p);
        float sp = Mth.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Direction getDirection() {
        Direction[] horizontal = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return horizontal[Mth.floor(yRot / 90.0 + 0.5) & 3];
    }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    /**
     * partialTick is ignored here, while Minecraft interpolates from the old position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPosAndRot();
        needsSync = true;
    }

    public Entity teleport(TeleportTransition transition) {
        Level target = transition.newLevel();
        Vec3 to = transition.position();
        if (target == level) {
            setPos(to);
            setYRot(transition.yRot());
            setXRot(transition.xRot());
            setDeltaMovement(transition.deltaMovement());
            setOldPosAndRot();
            return this;
        }
        unRide();
        ejectPassengers();
        Entity copy = type.create(target, EntitySpawnReason.DIMENSION_TRAVEL);
        if (copy == null) return null;
        copy.restoreFrom(this);
        copy.snapTo(to.x, to.y, to.z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.deltaMovement());
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        target.addFreshEntity(copy);
        return copy;
    }

    /** Copies the saved state of another entity into this one, keeping the UUID. */
    public void restoreFrom(Entity other) {
        net.minecraft.world.level.storage.TagValueOutput out = net.minecraft.world.level.storage.TagValueOutput
                .createWithContext(new net.minecraft.util.ProblemReporter.Collector(), other.level().registryAccess());
        other.saveWithoutId(out);
        load(net.minecraft.world.level.storage.TagValueInput.create(new net.minecraft.util.ProblemReporter.Collector(),
                level.registryAccess(), out.buildResult()));
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public void push(double x, double y, double z) {
        this.deltaMovement = deltaMovement.add(x, y, z);
        this.needsSync = true;
    }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    public boolean onGround() { return onGround; }
    public void resetFallDistance() { this.fallDistance = 0.0; }

    /** Moves by the given offset; unless noPhysics, solid blocks stop the move axis by axis. */
    public void move(MoverType type, Vec3 by) {
        if (noPhysics) {
            setPos(position.add(by));
            return;
        }
        // Minecraft collides the whole box against block shapes, but each check here tests one
        // point: the block holding the feet, or the head height when rising. A wide box can
        // therefore overlap walls, and x is resolved before z, then y.
        double x = position.x, y = position.y, z = position.z;
        double nx = x + by.x;
        if (blocked(nx, y, z)) { nx = x; deltaMovement = new Vec3(0.0, deltaMovement.y, deltaMovement.z); }
        double nz = z + by.z;
        if (blocked(nx, y, nz)) { nz = z; deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0.0); }
        double ny = y + by.y;
        boolean landed = false;
        if (by.y < 0.0) {
            // Every block passed on the way down is checked, so a fast fall cannot skip a floor.
            for (int b = (int) Math.ceil(y) - 1; b >= (int) Math.floor(ny) && !landed; b--) {
                if (!blocked(nx, b, nz)) continue;
                ny = Math.min(b + 1.0, y);
                landed = true;
                deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
            }
        } else if (by.y > 0.0 && blocked(nx, ny + getBbHeight(), nz)) {
            ny = y;
            deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
        }
        if (by.y < 0.0 && !landed) fallDistance -= by.y;
        onGround = landed;
        if (landed) fallDistance = 0.0;
        setPos(nx, ny, nz);
    }

    private boolean blocked(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    // ---- box and size ----
    public AABB getBoundingBox() { return bb; }

    protected AABB makeBoundingBox(Vec3 pos) {
        return dimensions.makeBoundingBox(pos);
    }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = makeBoundingBox(position);
    }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith(Entity other) { return false; }
    public boolean isAttackable() { return true; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    public boolean isSpectator() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    /**
     * Minecraft also multiplies by the view scale and treats a NaN size as 1, and neither happens
     * here.
     */
    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = (bb.getXsize() + bb.getYsize() + bb.getZsize()) / 3.0 * 64.0;
        return distance < size * size;
    }

    // ---- state flags ----
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isPermanentlyInvulnerable() { return invulnerable; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isAlive() { return !isRemoved(); }

    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20.0f)); }
    public void clearFire() { remainingFireTicks = 0; }

    /**
     * Only the water block at the feet counts here, so waterlogged blocks and water touching only
     * the upper body are missed, unlike Minecraft's fluid check.
     */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).is(Blocks.LAVA);
    }

    public boolean isInWall() {
        BlockPos eye = BlockPos.containing(position.x, getEyeY(), position.z);
        return !noPhysics && !level.getBlockState(eye).getCollisionShape(level, eye).isEmpty();
    }

    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- teams ----
    public PlayerTeam getTeam() {
        // Minecraft reads the level's scoreboard, which also exists on the client, but here a
        // level without a server gives no team.
        if (level.getServer() == null) return null;
        return level.getServer().getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity other) {
        PlayerTeam mine = getTeam();
        return mine != null && mine == other.getTeam();
    }

    // ---- ticking ----
    public void tick() {
        baseTick();
        if (vehicle != null) vehicle.positionRider(this);
        if (!isPassenger() && (getGravity() != 0.0 || deltaMovement.lengthSqr() > 0.0)) {
            applyGravity();
            move(MoverType.SELF, deltaMovement);
            setDeltaMovement(deltaMovement.scale(onGround ? 0.6 : 0.98));
        }
    }

    public void baseTick() {
        setOldPosAndRot();
        if (remainingFireTicks > 0) {
            if (isInWater() || fireImmune()) remainingFireTicks = 0;
            else {
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) {
                    hurtServer(server, server.damageSources().onFire(), 1.0f);
                }
                remainingFireTicks--;
            }
        }
        // Lava only sets 15 seconds of fire here, while Minecraft's lava also deals 4 damage
        // directly.
        if (isInLava() && !fireImmune()) igniteForSeconds(15.0f);
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    // ---- interaction ----
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        return InteractionResult.PASS;
    }

    // ---- riding ----
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.getFirst(); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public LivingEntity getControllingPassenger() { return null; }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected void addPassenger(Entity passenger) { passengers.add(passenger); }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    public void stopRiding() {
        Entity old = vehicle;
        if (old != null) {
            vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void unRide() {
        stopRiding();
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    public void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        passenger.setPos(at.x, at.y - passenger.getVehicleAttachmentPoint(this).y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position.add(getPassengerAttachmentPoint(passenger, dimensions, 1.0f));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float scale) {
        return new Vec3(0.0, dims.height(), 0.0);
    }

    /**
     * Minecraft reads this from the entity's vehicle attachment point, so some riders sit offset
     * there, but here it is always zero.
     */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return Vec3.ZERO; }

    // ---- removal ----
    public boolean isRemoved() { return removalReason != null; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /**
     * Unlike Minecraft, the level is not notified here, so the entity is only flagged, and a first
     * reason is never replaced.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
    }

    // ---- saving ----
    public boolean save(ValueOutput out) {
        if (isPassenger() || isRemoved() && !removalReason.shouldSave()) return false;
        out.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(out);
        return true;
    }

    /**
     * Keys differ from Minecraft's. Position, motion and rotation are single numbers rather than
     * lists, tags are numbered entries with a count, the custom name is plain text without style,
     * and passengers are not saved.
     */
    public void saveWithoutId(ValueOutput out) {
        out.putDouble("PosX", position.x);
        out.putDouble("PosY", position.y);
        out.putDouble("PosZ", position.z);
        out.putDouble("MotionX", deltaMovement.x);
        out.putDouble("MotionY", deltaMovement.y);
        out.putDouble("MotionZ", deltaMovement.z);
        out.putFloat("Yaw", yRot);
        out.putFloat("Pitch", xRot);
        out.putDouble("fall_distance", fallDistance);
        out.putInt("Fire", remainingFireTicks);
        out.putInt("Air", airSupply);
        out.putBoolean("OnGround", onGround);
        out.putBoolean("Invulnerable", invulnerable);
        out.putString("UUID", uuid.toString());
        if (customName != null) out.putString("CustomName", customName.getString());
        out.putBoolean("CustomNameVisible", customNameVisible);
        out.putBoolean("NoGravity", noGravity);
        out.putBoolean("Invisible", invisible);
        out.putInt("TagCount", tags.size());
        int i = 0;
        for (String tag : tags) out.putString("Tag" + i++, tag);
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        setPos(in.getDoubleOr("PosX", 0.0), in.getDoubleOr("PosY", 0.0), in.getDoubleOr("PosZ", 0.0));
        setDeltaMovement(in.getDoubleOr("MotionX", 0.0), in.getDoubleOr("MotionY", 0.0), in.getDoubleOr("MotionZ", 0.0));
        setYRot(in.getFloatOr("Yaw", 0.0f));
        setXRot(in.getFloatOr("Pitch", 0.0f));
        setOldPosAndRot();
        fallDistance = in.getDoubleOr("fall_distance", 0.0);
        remainingFireTicks = in.getIntOr("Fire", 0);
        airSupply = in.getIntOr("Air", 300);
        onGround = in.getBooleanOr("OnGround", false);
        invulnerable = in.getBooleanOr("Invulnerable", false);
        String id = in.getStringOr("UUID", "");
        if (!id.isEmpty()) {
            try {
                uuid = UUID.fromString(id);
            } catch (IllegalArgumentException ignored) {
            }
        }
        String name = in.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        customNameVisible = in.getBooleanOr("CustomNameVisible", false);
        noGravity = in.getBooleanOr("NoGravity", false);
        invisible = in.getBooleanOr("Invisible", false);
        tags.clear();
        int count = in.getIntOr("TagCount", 0);
        for (int i = 0; i < count; i++) {
            String tag = in.getStringOr("Tag" + i, "");
            if (!tag.isEmpty()) tags.add(tag);
        }
        readAdditionalSaveData(in);
        refreshDimensions();
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
