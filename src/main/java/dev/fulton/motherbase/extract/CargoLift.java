/*
 * Moves world blocks and dropped item stacks into a player's Cargo storage and plays a
 * balloon-lift animation for them. extractBlock and extractItem run every refusal check before
 * changing anything, add the crate to CargoStorage, remove the source from the world, then call
 * start. start builds a Job of display entities and adds it to JOBS; tick advances each Job once
 * per server tick through an inflate phase and a rise phase, then discards its displays. JOBS and
 * LIVE are static state shared by all lifts, and onLoad uses LIVE to discard tagged displays that
 * this session did not create. land reverses the process, placing a crate's block or item back in
 * the world and logging it in DeployedRecords.
 */
package dev.fulton.motherbase.extract;

import com.mojang.math.Transformation;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.CargoStorage;
import dev.fulton.motherbase.base.DeployedRecords;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Packets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.TagValueInput;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Cargo Fulton: lift any non-liquid, breakable block from the world, recording its block state (and
 * block-entity data) into {@link CargoStorage}. Also lifts loose item stacks into storage as named
 * crates, and sets stored crates back down in the world.
 */
public final class CargoLift {

   // ---- Crate lift sequence ------------------------------------------------
   private static final String TAG = "fulton_cargo";          // tags our display entities so they can be scrubbed
   /**
    * Job phases: INFLATE grows the balloon in place, and MOVE raises the whole rig until it
    * reaches the configured height.
    */
   private static final int INFLATE = 0, MOVE = 1;

   /**
    * Block-update flags used when clearing the lifted block. Landing uses Block.UPDATE_ALL instead.
    */
   private static final int REMOVE = 291;
   /**
    * Lifts in progress; tick removes each one when it finishes, and isFlying scans it by crate id.
    */
   private static final List<Job> JOBS = new ArrayList<>();

   /**
    * Display entities spawned for lifts in this session. A tagged display that loads without being
    * in this set is a leftover from an earlier session.
    */
   private static final Set<UUID> LIVE = new HashSet<>();

   private CargoLift() {}

   /** Discard stale balloon/crate visuals when they load. */
   public static void onLoad(Entity entity) {
      // A display counts as stale only if it carries our tag and its UUID is not in LIVE, so
      // displays from other sources and the current session's lifts survive.
      if (entity instanceof Display && entity.entityTags().contains(TAG)
         && !LIVE.contains(entity.getUUID())) {
         entity.discard();
      }
   }

   /** Lift the block at {@code clicked} (its base part for tall blocks and beds) into storage. Returns true on success. */
   public static boolean extractBlock(ServerPlayer player, ServerLevel level, BlockPos clicked) {
      return extractBlock(player, level, clicked, true);
   }

   /**
    * Every refusal returns before storage or the world is touched; with message false, only the
    * success line is suppressed, not the refusal messages.
    */
   public static boolean extractBlock(ServerPlayer player, ServerLevel level, BlockPos clicked, boolean message) {
      if (MotherBase.isHome(level)) {
         FultonMod.tell(player, "Cargo Fultons work in the field, not on Mother Base."); return false;
      }
      // Clicking a door's upper half or a bed's head redirects to the lower half or the foot, so
      // the stored state is always the base part.
      BlockPos pos = basePart(level, clicked);
      BlockState state = level.getBlockState(pos);
      // A negative destroy speed marks a block as unbreakable, so such blocks are refused along
      // with air and liquids.
      if (state.isAir() || state.getBlock() instanceof LiquidBlock || state.getDestroySpeed(level, pos) < 0) {
         FultonMod.tell(player, "The balloon cannot lift that."); return false;
      }
      // A two-high block fills pos and pos+1, so the check moves up two: a door at y=64 tests
      // y=66, while a plain block at y=64 tests y=65.
      BlockPos above = state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) ? pos.above(2) : pos.above();
      // The lift is refused only when the cell has a collision shape and cannot be replaced, so
      // air or grass above passes.
      if (!level.getBlockState(above).getCollisionShape(level, above).isEmpty() && !level.getBlockState(above).canBeReplaced()) {
         FultonMod.tell(player, "Clear the block above it so the balloon can rise."); return false;
      }

      CompoundTag data = new CompoundTag();
      // Any chest half is stored as a single chest so that landing gives a standalone chest rather
      // than half of a pair.
      BlockState stored = state.hasProperty(BlockStateProperties.CHEST_TYPE)
         ? state.setValue(BlockStateProperties.CHEST_TYPE, ChestType.SINGLE) : state;
      data.put("state", NbtUtils.writeBlockState(stored));
      BlockEntity be = level.getBlockEntity(pos);
      if (be != null) {
         // The block entity is saved before its container is emptied, so its items are held only
         // in the stored tag.
         data.put("tag", be.saveWithFullMetadata(level.registryAccess()));
         if (be instanceof Container container) container.clearContent();
      }
      String name = state.getBlock().getName().getString();
      // The crate enters storage here, before the animation runs; the lift that follows is purely
      // visual.
      CargoStorage.Crate crate = CargoStorage.add(level.getServer(), player.getUUID(), name, "block", data);

      // Remove from the world silently, then lift a display clone of the same block.
      level.removeBlockEntity(pos);
      level.setBlock(pos, Blocks.AIR.defaultBlockState(), REMOVE);
      // create can return null; the lift then runs with no cargo clone, because start and spawn
      // accept null.
      Display.BlockDisplay cargo = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.EVENT);
      if (cargo != null) cargo.setBlockState(stored);
      // Height 1 marks a block lift, which gets four straps and a larger balloon; items use 0.5.
      start(level, player, crate, cargo, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1f);
      if (message) FultonMod.tell(player, "Fulton away: " + name + ".");
      return true;
   }

   /** Lift one loose item stack into storage as a named crate. */
   public static boolean extractItem(ServerPlayer player, ItemEntity entity) {
      return extractItem(player, entity, true);
   }

   public static boolean extractItem(ServerPlayer player, ItemEntity entity, boolean message) {
      // Only a live, non-empty item entity on the server side can be lifted.
      if (!(entity.level() instanceof ServerLevel level) || entity.isRemoved() || entity.getItem().isEmpty()) return false;
      if (MotherBase.isHome(level)) {
         FultonMod.tell(player, "Cargo Fultons work in the field, not on Mother Base."); return false;
      }
      // The stack is copied because the entity is discarded below and its stack must not be shared
      // with the crate.
      ItemStack stack = entity.getItem().copy();
      Optional<Tag> encoded = ItemStack.CODEC.encodeStart(level.registryAccess().createSerializationContext(NbtOps.INSTANCE), stack).result();
      // A failed encode returns here while the entity still exists and nothing has been stored.
      if (encoded.isEmpty()) return false;

      CompoundTag data = new CompoundTag();
      data.put("item", encoded.get());
      String name = stack.getHoverName().getString();
      CargoStorage.Crate crate = CargoStorage.add(level.getServer(), player.getUUID(), name, "item", data);
      // The position is read before discard because the lift starts where the entity stood.
      double x = entity.getX(), y = entity.getY(), z = entity.getZ();
      entity.discard();
      start(level, player, crate, itemDisplay(level, stack), x, y, z, 0.5f);
      // A stack of 16 arrows gives "Fulton away: Arrow x16."; the hover name means a renamed item
      // shows its custom name.
      if (message) FultonMod.tell(player, "Fulton away: " + name + (stack.getCount() > 1 ? " x" + stack.getCount() : "") + ".");
      return true;
   }

   /** Hand a stored crate to a supply drop at {@code target}, unless it is already in flight. */
   public static boolean drop(ServerPlayer player, ServerLevel level, CargoStorage.Crate crate, BlockPos target) {
      // This refuses a crate that is still in a lift job or a supply drop, so the same crate
      // cannot fly twice at once.
      if (isFlying(crate.id)) return false;
      return SupplyDrop.start(player, level, crate, target);
   }

   /** True while this crate is being lifted or dropped. */
   public static boolean isFlying(UUID crate) {
      if (SupplyDrop.isBusy(crate)) return true;
      for (Job job : JOBS) if (job.crate.id.equals(crate)) return true;
      return false;
   }

   public static void tick(MinecraftServer server) {
      Iterator<Job> it = JOBS.iterator();
      while (it.hasNext()) {
         Job job = it.next();
         // Removing through the iterator lets finished jobs leave JOBS mid-loop; their displays
         // are discarded first.
         if (job.step(server)) { job.discard(); it.remove(); }
      }
   }

   // ---- Lift sequence ------------------------------------------------------
   private static void start(ServerLevel level, ServerPlayer player, CargoStorage.Crate crate, Display cargo,
                             double x, double y, double z, float height) {
      Job job = new Job(level, player.getUUID(), crate, x, y, z, height);
      // Here x and z are the block centre (+0.5), while a block display draws from its corner, so
      // the -0.5 shift lines the clone up with the original block.
      if (cargo instanceof Display.BlockDisplay) {   // center the lifted clone on its origin
         cargo.setTransformation(new Transformation(
            new Vector3f(-0.5f, 0f, -0.5f), new Quaternionf(), new Vector3f(1f), new Quaternionf()));
      }
      job.cargo = spawn(level, cargo, x, y, z);
      job.balloon = track(BalloonLift.spawnMark(level, ModItems.balloon, x, y + height + 1.0, z));
      // A block lift gets four corner straps, and an item lift gets one strap straight above it.
      int straps = height >= 1.0f ? 4 : 1;
      job.straps = new Display[straps];
      for (int i = 0; i < straps; i++) job.straps[i] = track(BalloonLift.spawnMark(level, ModItems.shroud, x, y + height, z));
      job.cable = track(BalloonLift.spawnMark(level, ModItems.rope, x, y + height + 0.5, z));
      JOBS.add(job);
      // place runs at once so every display has its first pose before the first tick.
      BalloonLift.play(level, x, y, z, FultonConfig.get().sounds.inflate);
      job.place();
   }

   /**
    * The UUID leaves LIVE before discard, so LIVE holds only displays that still belong to running
    * lifts.
    */
   static void untrack(Entity entity) {
      if (entity != null) {
         LIVE.remove(entity.getUUID());
         entity.discard();
      }
   }

   /** Tag a freshly-created visual as ours and remember it as live. */
   static Display track(Display display) {
      // Null passes through unchanged, so a display whose creation failed never breaks the
      // caller's chain.
      if (display != null) {
         display.addTag(TAG);
         LIVE.add(display.getUUID());
      }
      return display;
   }

   /**
    * Interpolation of one tick smooths the per-tick repositioning done by place.
    */
   static Display spawn(ServerLevel level, Display display, double x, double y, double z) {
      if (display == null) return null;
      track(display);
      display.setNoGravity(true);
      display.setViewRange(64f);
      display.setPosRotInterpolationDuration(1);
      display.setTransformationInterpolationDuration(1);
      display.setPos(x, y, z);
      level.addFreshEntity(display);
      return display;
   }

   static Display.ItemDisplay itemDisplay(ServerLevel level, ItemStack stack) {
      Display.ItemDisplay display = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.EVENT);
      if (display == null) return null;
      // The display shows a single item whatever the stack count; the full count stays in the
      // crate.
      display.setItemStack(stack.copyWithCount(1));
      display.setItemTransform(ItemDisplayContext.GROUND);
      display.setBillboardConstraints(Display.BillboardConstraints.VERTICAL);
      // The item is raised 0.15 and drawn at 1.2 times its size.
      display.setTransformation(new Transformation(
         new Vector3f(0f, 0.15f, 0f), new Quaternionf(), new Vector3f(1.2f, 1.2f, 1.2f), new Quaternionf()));
      return display;
   }

   private static final class Job {
      private final ServerLevel level;
      private final UUID owner;
      private final CargoStorage.Crate crate;
      private final double x, z, startY;
      private final float height;
      /**
       * Each lift gets its own sway offset from its crate id, so lifts started together do not
       * sway in step.
       */
      private final double windPhase;
      private double y;
      private int phase = INFLATE, age;
      private Display cargo, balloon;
      private Display[] straps;
      private Display cable;

      private Job(ServerLevel level, UUID owner, CargoStorage.Crate crate, double x, double y, double z, float height) {
         this.level = level; this.owner = owner; this.crate = crate;
         this.x = x; this.z = z; this.y = y;
         this.startY = y; this.height = height;
         // The low ten bits range from 0 to 1023, so the offset runs from 0 to about 12.79
         // radians; bits ending in 160 give 2.0.
         this.windPhase = (crate.id.getLeastSignificantBits() & 1023L) / 80.0;
      }

      private boolean step(MinecraftServer server) {
         ServerLevel current = server.getLevel(level.dimension());
         // If the level is gone, returning true makes tick end the job and discard its displays.
         if (current == null) return true;
         FultonConfig cfg = FultonConfig.get();
         age++;
         // age counts ticks within the current phase and is reset to 0 on entering MOVE, so sway
         // and the particle timing restart there.
         if (phase == INFLATE && age >= cfg.inflateTicks) {
            phase = MOVE; age = 0; BalloonLift.play(level, x, y, z, cfg.sounds.ascend);
         } else if (phase == MOVE) {
            // The rise per tick is the per-second speed divided by 20: at 10 blocks per second it
            // is 0.5, so a height of 50 takes 100 ticks.
            y += cfg.extractBlocksPerSecond / 20.0;
            // On arrival, place is skipped and tick discards the rig straight away.
            if (y >= startY + cfg.extractionHeight) { arrive(server, cfg); return true; }
         }
         place();
         // The age % 4 check emits clouds every fourth tick.
         if (cfg.particles && age % 4 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, x, y + height + 2.2, z, 2, 0.2, 0.1, 0.2, 0.01);
         }
         return false;
      }

      /**
       * Arrival only plays effects and notifies the owner; the crate has been in storage since the
       * lift began, and an offline owner gets no message.
       */
      private void arrive(MinecraftServer server, FultonConfig cfg) {
         BalloonLift.play(level, x, y, z, cfg.sounds.pop);
         if (cfg.particles) level.sendParticles(ParticleTypes.POOF, x, y + height + 1.5, z, 14, 0.4, 0.4, 0.4, 0.02);
         ServerPlayer player = server.getPlayerList().getPlayer(owner);
         if (player != null) {
            FultonMod.tell(player, crate.name + " reached Mother Base storage.");
            Packets.sendRoster(player, false);
         }
      }

      private void place() {
         FultonConfig cfg = FultonConfig.get();
         // inflate runs from 0 to 1 over inflateTicks, and Math.max keeps a setting of 0 from
         // dividing by zero; with 20 inflate ticks, age 5 gives 0.25.
         float inflate = phase == INFLATE ? Math.min(1f, (float) age / Math.max(1, cfg.inflateTicks)) : 1f;
         float patternScale = height >= 1.0f ? 1.6f : 1.0f;
         // The balloon scale grows from 18% to full size; for a block at inflate 0.25, 1.6 × (0.18
         // + 0.205) ≈ 0.62.
         float scale = patternScale * (0.18f + 0.82f * inflate);
         double radius = scale * 0.85 * 0.5;
         double top = y + height;
         // Straps run from the top of the load up to this gather point, 0.6 above it for blocks
         // and 0.25 for items; the cable continues from there to the balloon.
         double bottom = top + (height >= 1.0f ? 0.6 : 0.25);
         // Sway is zero at the start of inflation and reaches its full amplitude once the balloon
         // is fully inflated.
         double sway = (0.05 + cfg.sway * 0.12) * inflate;
         double theta = age * 0.085 + windPhase;
         double bx = x + Math.sin(theta) * sway;
         // The x and z oscillations use different rates (theta and 0.91 × theta), so the balloon
         // wanders rather than circling.
         double bz = z + Math.cos(theta * 0.91) * sway;
         // The balloon centre sits 0.3 above the gather point, plus a cable length that grows from
         // 0.39 to 1.3 with inflate, plus the balloon's radius.
         double by = bottom + 0.3 + 1.3 * (0.3 + 0.7 * inflate) + radius;
         // A block clone sits at the lift height, and an item is raised by 0.1.
         if (cargo != null && !cargo.isRemoved()) cargo.setPos(x, height >= 1f ? y : y + 0.1, z);
         if (balloon != null && !balloon.isRemoved()) {
            balloon.setPos(bx, by, bz);
            BalloonLift.pose(balloon, new Transformation(
               new Vector3f(), new Quaternionf(), new Vector3f(scale), new Quaternionf()));
         }
         for (int i = 0; i < straps.length; i++) {
            Display strap = straps[i];
            if (strap == null || strap.isRemoved()) continue;
            double sx = x, sz = z;
            // With four straps, indices 0 to 3 take the corners (-,-), (+,-), (+,+) and (-,+) at
            // ±0.45; a single strap stays centred.
            if (straps.length > 1) {
               sx += i == 0 || i == 3 ? -0.45 : 0.45;
               sz += i < 2 ? -0.45 : 0.45;
            }
            // Each strap is placed at the midpoint of its line, which runs from its corner at the
            // load's top to the centre gather point.
            strap.setPos((sx + x) * 0.5, (top + bottom) * 0.5, (sz + z) * 0.5);
            BalloonLift.pose(strap, BalloonLift.lineTransform(
               x - sx, bottom - top, z - sz, 0.7f, 1.05f));
         }
         if (cable != null && !cable.isRemoved()) {
            // The cable ends slightly inside the lower side of the balloon so that no gap shows.
            double cableTop = by - radius * 0.85;
            cable.setPos((x + bx) * 0.5, (bottom + cableTop) * 0.5, (z + bz) * 0.5);
            BalloonLift.pose(cable, BalloonLift.lineTransform(
               bx - x, cableTop - bottom, bz - z, 0.7f, 1.05f));
         }
      }

      private void discard() {
         untrack(cargo);
         untrack(balloon);
         for (Display strap : straps) untrack(strap);
         untrack(cable);
      }
   }

   // ---- Lift back down ------------------------------------------------------
   /** Read the stored block state out of a crate, or null if it isn't a block crate. */
   public static BlockState state(ServerLevel level, CargoStorage.Crate crate) {
      // Item crates have no "state" entry, so they return null here.
      CompoundTag tag = crate.data.getCompoundOrEmpty("state");
      if (tag.isEmpty()) return null;
      BlockState state = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), tag);
      // A state that decodes to air is also treated as no block.
      return state.isAir() ? null : state;
   }

   /** Rebuild the stored item stack for an item crate, or empty. */
   public static ItemStack stack(ServerLevel level, CargoStorage.Crate crate) {
      Tag tag = crate.data.get("item");
      // A missing entry or a failed decode both yield ItemStack.EMPTY.
      if (tag == null) return ItemStack.EMPTY;
      return ItemStack.CODEC.parse(level.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag)
         .result().orElse(ItemStack.EMPTY);
   }

   /** Place a crate's contents at {@code at} in the world (moves up to six blocks upward if blocked). */
   static boolean land(ServerLevel level, ServerPlayer player, CargoStorage.Crate crate, BlockPos at) {
      // Item crates land as an item entity that never despawns, with no room check.
      if ("item".equals(crate.kind)) {
         ItemStack stack = stack(level, crate);
         if (stack.isEmpty()) return false;
         ItemEntity entity = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.1, at.getZ() + 0.5, stack);
         entity.setDeltaMovement(0, 0, 0);
         entity.setUnlimitedLifetime();
         level.addFreshEntity(entity);
         record(level, crate, "item", at, "", entity.getUUID().toString());
         return true;
      }
      BlockState state = state(level, crate);
      if (state == null) return false;
      BlockPos pos = at;
      // Checks at and up to six blocks above it (at+6 at most); only the final position is tested
      // for room, with the cell of the other half for tall blocks and beds.
      for (int i = 0; i < 6 && !room(level, state, pos); i++) pos = pos.above();
      // For example, landing at y=64 with every cell up to y=70 blocked refuses the landing.
      if (!room(level, state, pos)) {
         FultonMod.tell(player, "No room to set down " + crate.name + ". It stays in storage."); return false;
      }
      // UPDATE_ALL updates neighbours and sends the change to clients.
      level.setBlock(pos, state, Block.UPDATE_ALL);
      // The block-entity tag is applied only if the placed block actually created a block entity.
      CompoundTag beData = crate.data.getCompoundOrEmpty("tag");
      if (!beData.isEmpty()) {
         BlockEntity be = level.getBlockEntity(pos);
         if (be != null) {
            CompoundTag data = beData.copy();
            // The saved coordinates are overwritten with the landing position, so the block entity
            // loads where it now stands, not where it was lifted.
            data.putInt("x", pos.getX());
            data.putInt("y", pos.getY());
            data.putInt("z", pos.getZ());
            try {
               // A load failure is only logged; the block stays placed and land still returns
               // true.
               be.loadWithComponents(TagValueInput.create(new ProblemReporter.Collector(), level.registryAccess(), data));
               be.setChanged();
            } catch (RuntimeException e) {
               FultonMod.LOG.warn("Could not restore {} from storage", crate.name, e);
            }
         }
      }
      // Tall blocks and beds store only their base part; let the block place its other half the way
      // normal placement would.
      if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
         || state.hasProperty(BlockStateProperties.BED_PART)) {
         state.getBlock().setPlacedBy(level, pos, state, player, new ItemStack(state.getBlock().asItem()));
      }
      // This runs after the block-entity data is loaded, so clients receive the restored contents.
      level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
      // Block landings are recorded with the block's registry key, and item landings with the
      // entity's UUID.
      record(level, crate, "block", pos, BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), "");
      return true;
   }

   /** Room for the block at {@code pos}, and for a tall block's upper half or a bed's head beside it. */
   private static boolean room(ServerLevel level, BlockState state, BlockPos pos) {
      if (!level.getBlockState(pos).canBeReplaced()) return false;
      if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) return level.getBlockState(pos.above()).canBeReplaced();
      // A bed's head lies one step along its facing from the foot, so that is the second cell
      // checked.
      if (state.hasProperty(BlockStateProperties.BED_PART) && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
         return level.getBlockState(pos.relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING))).canBeReplaced();
      return true;
   }

   private static void record(ServerLevel level, CargoStorage.Crate crate, String kind, BlockPos pos, String block, String entity) {
      // The recorded size is always 1×1×1, even for tall blocks and beds.
      DeployedRecords.add(level.getServer(), DeployedRecords.Entry.cargo(kind, crate.owner,
         level.dimension().identifier().toString(), crate.name, pos.getX(), pos.getY(), pos.getZ(),
         1, 1, 1, block, entity));
   }

   /** For two-high blocks, anchor the balloon at the lower half. */
   private static BlockPos basePart(ServerLevel level, BlockPos pos) {
      BlockState state = level.getBlockState(pos);
      if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
         && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) return pos.below();
      // Extract a bed from its foot.
      if (state.hasProperty(BlockStateProperties.BED_PART)
         && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD
         && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
         return pos.relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite());
      return pos;
   }
}
