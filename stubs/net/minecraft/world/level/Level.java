// Stand-in for Minecraft's net.minecraft.world.level.Level: keeps blocks, block entities and entities of one dimension in plain maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> END = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            net.minecraft.resources.Identifier.withDefaultNamespace("the_end"));

    /** Called before an entity joins any level; returning false cancels the join (Forge's join event hooks here). */
    public static final List<BiPredicate<Entity, Level>> ENTITY_JOIN = new CopyOnWriteArrayList<>();
    /** Called after an entity was added to a level (Fabric's entity-load event hooks here). */
    public static final List<BiConsumer<Entity, Level>> ENTITY_LOAD = new CopyOnWriteArrayList<>();

    /** A sound some code asked the level to play; kept so tests can see it (sound is not rebuilt). */
    public record PlayedSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
    }

    /** The generated ground: the state at a position nothing was placed at. */
    @FunctionalInterface
    public interface Terrain {
        BlockState at(int x, int y, int z);

        /** Bedrock at the bottom, stone, three dirt and grass with its top at {@code topY}. */
        static Terrain flat(int minY, int topY) {
            BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
            BlockState stone = Blocks.STONE.defaultBlockState();
            BlockState dirt = Blocks.DIRT.defaultBlockState();
            BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
            BlockState air = Blocks.AIR.defaultBlockState();
            return (x, y, z) -> y == minY ? bedrock : y < topY - 3 ? stone : y < topY ? dirt : y == topY ? grass : air;
        }
    }

    /** Null means every unplaced position is air (an empty flat world). */
    public Terrain terrain;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final int minY;
    private final int height;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.minY = minY;
        this.height = height;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public abstract MinecraftServer getServer();

    public abstract RegistryAccess registryAccess();

    public <T> HolderLookup.RegistryLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public int getMinY() {
        return minY;
    }

    /** Highest buildable block y (inclusive). */
    public int getMaxY() {
        return minY + height - 1;
    }

    public int getHeight() {
        return height;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < minY || y > getMaxY();
    }

    // ---- chunks ----

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    public LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build range this gives plain air, where Minecraft gives void air.
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        // Reading any block makes its chunk exist, so hasChunk and isLoaded turn true for every
        // chunk ever touched, unlike Minecraft, where they report real loading.
        getChunk(pos);
        BlockState state = blocks.get(pos.asLong());
        return state == null ? natural(pos) : state;
    }

    private BlockState natural(BlockPos pos) {
        return terrain == null ? Blocks.AIR.defaultBlockState() : terrain.at(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        BlockPos at = pos.immutable();
        if (state == natural(at)) blocks.remove(key);
        else blocks.put(key, state);

        BlockEntity oldEntity = blockEntities.get(key);
        if (oldEntity != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            blockEntities.remove(key);
            oldEntity.setRemoved();
            if ((flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0 && !clientSide && oldEntity instanceof Container container) {
                spill(at, container);
            }
        } else if (oldEntity != null) {
            oldEntity.setBlockState(state);
        }
        if (state.hasBlockEntity() && !blockEntities.containsKey(key) && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(at, state);
            if (created != null) setBlockEntity(created);
        }
        // Only shape updates reach the six neighbours. The UPDATE_NEIGHBORS bit is never read, so
        // unlike Minecraft no neighbour is told that a block next to it changed.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos next = at.relative(direction);
                BlockState there = getBlockState(next);
                BlockState shaped = Block.updateFromNeighbourShapes(there, this, next);
                if (shaped != there) setBlock(next, shaped, flags | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(at, old, state, flags);
        return true;
    }

    private void spill(BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                // Each stack drops whole at the block centre, while Minecraft splits it into
                // random smaller stacks at random offsets.
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
    }

    /** Clients mirror the server's block map directly, so there is nothing to push here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos.asLong(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
    }

    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block above shuts out the sky here, glass and leaves included, while
        // Minecraft's canSeeSky goes by full sky light.
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.floor(box.maxX), y1 = (int) Math.floor(box.maxY), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // The entity is ignored and every block gives its default collision shape,
                    // unlike Minecraft, which passes the entity's collision context.
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (shape.isEmpty()) continue;
                    VoxelShape moved = shape.move(x, y, z);
                    for (AABB part : moved.toAabbs()) {
                        if (part.intersects(box)) {
                            shapes.add(moved);
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    /** Walks the voxels along the segment and returns the first block shape it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.x - Math.floor(from.x)) : from.x - Math.floor(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.y - Math.floor(from.y)) : from.y - Math.floor(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.z - Math.floor(from.z)) : from.z - Math.floor(from.z));
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(context, pos, from, to);
            if (hit != null) return hit;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Vec3 dir = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getApproximateNearest(dir.x, dir.y, dir.z), BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        VoxelShape shape = switch (context.block()) {
            // Shapes here never see the entity, and VISUAL uses the outline shape. Minecraft
            // builds a collision context from the entity and asks VISUAL for the block's visual
            // shape.
            case COLLIDER -> state.getCollisionShape(this, pos);
            case OUTLINE, VISUAL -> state.getShape(this, pos);
        };
        if (context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty()
                && (context.fluid() == ClipContext.Fluid.ANY || state.getFluidState().isSource())) {
            // A matching fluid counts as a whole cube here, while Minecraft clips against the
            // fluid's own height shape.
            shape = net.minecraft.world.phys.shapes.Shapes.block();
        }
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB part : shape.move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
            var at = part.clip(from, to);
            if (at.isPresent() && (best == null || from.distanceToSqr(at.get()) < from.distanceToSqr(best))) {
                best = at.get();
                bestBox = part;
            }
        }
        if (best == null) return null;
        Direction face = faceOf(bestBox, best, to.subtract(from));
        return new BlockHitResult(best, face, pos, bestBox.contains(from));
    }

    private static Direction faceOf(AABB box, Vec3 at, Vec3 dir) {
        double eps = 1.0E-6;
        if (Math.abs(at.x - box.minX) < eps && dir.x > 0) return Direction.WEST;
        if (Math.abs(at.x - box.maxX) < eps && dir.x < 0) return Direction.EAST;
        if (Math.abs(at.y - box.minY) < eps && dir.y > 0) return Direction.DOWN;
        if (Math.abs(at.y - box.maxY) < eps && dir.y < 0) return Direction.UP;
        if (Math.abs(at.z - box.minZ) < eps && dir.z > 0) return Direction.NORTH;
        if (Math.abs(at.z - box.maxZ) < eps && dir.z < 0) return Direction.SOUTH;
        return Direction.getApproximateNearest(-dir.x, -dir.y, -dir.z);
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
        for (BiPredicate<Entity, Level> hook : ENTITY_JOIN) {
            if (!hook.test(entity, this)) return false;
        }
        if (entity.level() != this) entity.setLevel(this);
        // Placed: it starts where it is (the game's client snaps a spawned entity to its position).
        entity.setOldPosAndRot();
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        getChunk(entity.blockPosition());
        for (BiConsumer<Entity, Level> hook : ENTITY_LOAD) hook.accept(entity, this);
        return true;
    }

    /** Takes an entity out of this level's lists without marking it removed (used when it changes level). */
    public void removeEntityFromLists(Entity entity) {
        if (entities.get(entity.getId()) == entity) entities.remove(entity.getId());
        if (entitiesByUuid.get(entity.getUUID()) == entity) entitiesByUuid.remove(entity.getUUID());
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() || entity.level() != this ? null : entity;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() || entity.level() != this ? null : entity;
    }

    /** Every live entity in this level, in the order they were added. */
    public List<Entity> getAllEntitiesList() {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.level() == this) list.add(entity);
        }
        return list;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntitiesList();
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntitiesList()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntitiesList()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity entity : getAllEntitiesList()) {
            if (entity instanceof Player player) list.add(player);
        }
        return list;
    }

    /** Ticks every entity that is not riding (riders are ticked by their vehicle), then drops removed ones. */
    protected void tickEntities() {
        for (Entity entity : getAllEntitiesList()) {
            if (entity.isRemoved() || entity.level() != this || entity.isPassenger()) continue;
            // Old position and rotation are not copied forward before each tick as Minecraft's
            // server level does, so they change only where other code sets them.
            entity.tickCount++;
            entity.tick();
            tickPassengers(entity);
        }
        entities.values().removeIf(e -> e.isRemoved() || e.level() != this);
        entitiesByUuid.values().removeIf(e -> e.isRemoved() || e.level() != this);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle || passenger.level() != this) continue;
            passenger.tickCount++;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    // ---- saving (what a stop writes and the next start reads back) ----

    /** The placed blocks (a palette and an index per position), the block entities and the entities but players, each by its own save. */
    public CompoundTag saveContents() {
        ListTag palette = new ListTag(), blockEntityTags = new ListTag(), entityTags = new ListTag();
        Map<BlockState, Integer> index = new HashMap<>();
        long[] positions = new long[blocks.size()];
        int[] states = new int[blocks.size()];
        int i = 0;
        for (Map.Entry<Long, BlockState> placed : blocks.entrySet()) {
            positions[i] = placed.getKey();
            states[i++] = index.computeIfAbsent(placed.getValue(), state -> {
                palette.add(NbtUtils.writeBlockState(state));
                return palette.size() - 1;
            });
        }
        for (BlockEntity blockEntity : blockEntities.values()) blockEntityTags.add(blockEntity.saveWithFullMetadata(registryAccess()));
        for (Entity entity : getAllEntitiesList()) {
            TagValueOutput out = TagValueOutput.createWithContext(new ProblemReporter.Collector(), registryAccess());
            if (!(entity instanceof Player) && entity.save(out)) entityTags.add(out.buildResult());
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Palette", palette);
        tag.put("Positions", new LongArrayTag(positions));
        tag.put("States", new IntArrayTag(states));
        tag.put("BlockEntities", blockEntityTags);
        tag.put("Entities", entityTags);
        return tag;
    }

    /** Places the saved blocks and block entities, then adds the saved entities (their join and load hooks run as they come in). */
    public void loadContents(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        for (Tag state : tag.getListOrEmpty("Palette")) palette.add(NbtUtils.readBlockState(holderLookup(Registries.BLOCK), (CompoundTag) state));
        long[] positions = ((LongArrayTag) tag.get("Positions")).getAsArray();
        int[] states = tag.getIntArray("States").orElseThrow();
        for (int i = 0; i < positions.length; i++) setBlock(BlockPos.of(positions[i]), palette.get(states[i]), Block.UPDATE_KNOWN_SHAPE);
        for (Tag saved : tag.getListOrEmpty("BlockEntities")) {
            CompoundTag data = (CompoundTag) saved;
            BlockPos pos = new BlockPos(data.getIntOr("x", 0), data.getIntOr("y", 0), data.getIntOr("z", 0));
            BlockEntity loaded = BlockEntity.loadStatic(pos, getBlockState(pos), data, registryAccess());
            if (loaded != null) setBlockEntity(loaded);
        }
        for (Tag saved : tag.getListOrEmpty("Entities")) {
            Entity entity = EntityType.loadEntityRecursive(TagValueInput.create(new ProblemReporter.Collector(), registryAccess(),
                    (CompoundTag) saved), this, EntitySpawnReason.LOAD, loaded -> loaded);
            if (entity != null) addFreshEntity(entity);
        }
    }

    // ---- effects ----

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
        // Nothing is heard or sent to players, and only the newest 4096 sounds are kept, with the
        // oldest dropped first.
        if (playedSounds.size() > 4096) playedSounds.removeFirst();
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Hurts and pushes entities within twice the radius (less with distance) and, unless the interaction
     * is NONE, removes breakable blocks within the radius.
     */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        // BLOCK, MOB, TNT and TRIGGER all break blocks alike here, whereas in Minecraft TRIGGER
        // breaks none and MOB follows the mob griefing rule.
        if (interaction != ExplosionInteraction.NONE && !clientSide) {
            int r = (int) Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                        BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                        BlockState state = getBlockState(pos);
                        // Blocks go in a plain sphere and stay only when their resistance exceeds
                        // three times the radius, with no drops. Minecraft instead casts rays
                        // whose power each block's resistance wears down, and broken blocks may
                        // drop items.
                        if (state.isAir() || state.getBlock().getExplosionResistance() > radius * 3.0f) continue;
                        if (state.getDestroySpeed(this, pos) < 0) continue;
                        setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            // A fiery blast sets fire on the cleared spots that stand on solid ground.
            for (int dx = -r; fire && dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                        // Minecraft lights fire at random on about a third of the blown positions,
                        // where this lights every air spot in the cube that stands on a collidable
                        // block.
                        if (getBlockState(pos).isAir() && !getBlockState(pos.below()).getCollisionShape(this, pos.below()).isEmpty()) {
                            setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    }
                }
            }
        }
        for (Entity entity : getEntities(null, area, e -> true)) {
            double distance = entity.position().distanceTo(center) / reach;
            if (distance > 1.0) continue;
            Vec3 away = entity.position().subtract(center).normalize();
            double impact = 1.0 - distance;
            if (this instanceof ServerLevel server) {
                // This is Minecraft's formula without its exposure factor, so walls give no cover.
                // For radius 4 at the centre, reach is 8, impact 1 and damage (1 + 1) / 2 * 7 * 8
                // + 1 = 57.
                float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
                entity.hurtServer(server, damageSources.explosion(source, source), damage);
            }
            // The push is applied without the knockback resistance and exposure that Minecraft
            // uses to scale it.
            entity.push(away.x * impact, away.y * impact, away.z * impact);
        }
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
