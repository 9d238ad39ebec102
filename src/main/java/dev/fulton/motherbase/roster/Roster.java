/*
 * Keeps the server-wide roster of soldiers, held as RosterData, in step with their live entities.
 * Soldiers are tracked by UUID and looked up across all dimensions. snapshot records an entity's
 * full tag, type, health and position so spawn can rebuild it when it is not loaded. place prefers
 * to teleport the loaded entity and falls back to spawning from the snapshot. realize and
 * enforceCap fill and trim the population at Mother Base against a configured cap. tick runs a
 * one-time recovery per server and periodically re-snapshots loaded soldiers.
 */
package dev.fulton.motherbase.roster;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.ally.DiamondDogs;
import dev.fulton.motherbase.base.BaseMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

public final class Roster {
    /**
     * The server whose roster was recovered, so each server started in the same JVM recovers once.
     */
    private static MinecraftServer recovered;

    private Roster() {
    }

    /**
     * All dimensions share one RosterData kept in the overworld's data storage. computeIfAbsent
     * loads the saved copy, or creates an empty one from RosterData.TYPE on first use.
     */
    public static RosterData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(RosterData.TYPE);
    }

    /**
     * Must be called every server tick: recovery only fires on the call made exactly at tick 60,
     * so a call skipped on that tick leaves that server unrecovered. The snapshot cadence below
     * uses FultonMod.ticks, a counter separate from the server's own tick count.
     */
    public static void tick(MinecraftServer server) {
        // Runs exactly once per server, at its tick 60, so entities have had time to load before
        // find is used.
        if (recovered != server && server.getTickCount() == 60) {
            // Compared by identity, so a new MinecraftServer object in the same JVM gets its own
            // recovery.
            recovered = server;
            recover(server);
            FultonMod.LOG.info("Fulton roster has {} soldiers", get(server).soldiers.size());
        }

        // Keep snapshots fresh for soldiers that are actually loaded.
        if (FultonMod.ticks % 200 == 0) {
            snapshotLoaded(server);
        }
    }

    /**
     * Returns an entity only if it is loaded in some level, or null. Every presence check in this
     * class reads null as absent, even when the entity sits in an unloaded chunk.
     */
    public static Entity find(MinecraftServer server, UUID id) {
        return server.overworld().getEntityInAnyDimension(id);
    }

    public static Soldier findSoldier(MinecraftServer server, UUID id) {
        return get(server).byId(id);
    }

    /** Works out the deck height from the highest non-air block at x=0, z=0, scanning down from y=200. */
    public static int discoverFeet(ServerLevel level, RosterData data) {
        // Only a positive stored value counts as discovered; otherwise the column is scanned.
        if (data.feetY > 0) {
            return data.feetY;
        }

        // Scans only the column at x=0, z=0, from y=200 down to the level's minimum, so blocks
        // above 200 are ignored. The first non-air block is the top one and the deck is the space
        // above it: a top block at y=64 gives feetY 65.
        for (int y = 200; y >= level.getMinY(); y--) {
            BlockState state = level.getBlockState(new BlockPos(0, y, 0));
            if (!state.isAir()) {
                data.feetY = y + 1;
                data.setDirty();
                FultonMod.LOG.info("Mother Base deck is y={} ({})", y, state.getBlock());
                return data.feetY;
            }
        }

        // An all-air column falls back to 63, which is stored so later calls skip the scan.
        data.feetY = 63;
        data.setDirty();
        return data.feetY;
    }

    public static void snapshot(Soldier soldier, Entity entity) {
        // Any runtime failure is logged and swallowed. Fields are written in order, so a failure
        // partway leaves the earlier ones updated and the rest at their previous values.
        try {
            ProblemReporter.Collector reporter = new ProblemReporter.Collector();
            TagValueOutput out = TagValueOutput.createWithContext(reporter, entity.level().registryAccess());

            // When save returns false, saveWithoutId writes the data anyway, without the type id;
            // the id is added by hand below.
            if (!entity.save(out)) {
                entity.saveWithoutId(out);
            }

            CompoundTag tag = out.buildResult();
            Identifier key = EntityType.getKey(entity.getType());
            tag.putString("id", key.toString());
            soldier.nbt = tag;
            soldier.typeId = key.toString();
            soldier.descriptionId = entity.getType().getDescriptionId();

            // Non-living entities keep whatever health values the soldier already had.
            if (entity instanceof LivingEntity living) {
                soldier.health = living.getHealth();
                soldier.maxHealth = living.getMaxHealth();
            }

            soldier.x = entity.getX();
            soldier.y = entity.getY();
            soldier.z = entity.getZ();
            if (entity.level() instanceof ServerLevel level) {
                soldier.dimension = level.dimension().identifier().toString();
            }
        } catch (RuntimeException exception) {
            FultonMod.LOG.warn("Could not snapshot {}", soldier.codename, exception);
        }
    }

    public static boolean rename(MinecraftServer server, UUID owner, UUID id, String name) {
        // Null or empty input fails without a lookup; any non-empty string is accepted as a name.
        if (owner == null || id == null || name == null || name.isEmpty()) {
            return false;
        }

        RosterData data = get(server);
        for (Soldier soldier : data.soldiers) {
            // Renames only when both id and owner match; otherwise the method returns false. An
            // unloaded entity keeps its old nametag until decorate next runs on it, as place and
            // recover do.
            if (id.equals(soldier.id) && owner.equals(soldier.owner)) {
                soldier.codename = name;
                Entity named = find(server, soldier.id);
                if (named != null) {
                    decorate(server, soldier, named);
                }
                data.setDirty();
                return true;
            }
        }

        return false;
    }

    public static void decorate(MinecraftServer server, Soldier soldier, Entity entity) {
        // Runs on every placement, rename and recovery, so it must be repeatable; adding the tag
        // again leaves the tag set unchanged. Persistence stops the mob from despawning, and its
        // attack target is cleared.
        entity.setCustomName(Component.literal(soldier.codename).withStyle(ChatFormatting.GOLD));
        entity.setCustomNameVisible(true);
        entity.addTag("fulton_soldier");

        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
            mob.setTarget(null);
        }

        DiamondDogs.assign(server, soldier.owner, entity);
    }

    public static Entity place(MinecraftServer server, Soldier soldier, ServerLevel level, double x, double y, double z) {
        // A loaded entity is moved, possibly across dimensions. A new one is built from the
        // snapshot only when none is loaded.
        Entity current = find(server, soldier.id);
        if (current != null) {
            // Reset before moving so accumulated fall distance and momentum don't carry over to
            // the destination.
            current.fallDistance = 0.0d;
            current.setDeltaMovement(Vec3.ZERO);
            level.getChunk(BlockPos.containing(x, y, z));
            Entity arrived = current.teleport(new TeleportTransition(level, new Vec3(x, y, z), Vec3.ZERO,
                    current.getYRot(), 0.0F, TeleportTransition.DO_NOTHING));
            // teleport may return a different entity object, or null, so the entity is looked up
            // again by UUID.
            current = arrived != null ? arrived : find(server, soldier.id);
            if (current != null && current.level() == level) {
                // If the arrived entity carries another UUID, the roster follows it so later finds
                // still hit it.
                if (!current.getUUID().equals(soldier.id)) {
                    soldier.id = current.getUUID();
                }

                decorate(server, soldier, current);
                snapshot(soldier, current);
                get(server).setDirty();
                return current;
            }

            // On failure null is returned, the entity stays wherever it ended up, and the
            // soldier's status is unchanged.
            FultonMod.LOG.warn("Could not move {} into {}", soldier.codename, level.dimension().identifier());
            return null;
        }

        Entity spawned = spawn(level, soldier, x, y, z);
        if (spawned != null) {
            decorate(server, soldier, spawned);
            snapshot(soldier, spawned);
            get(server).setDirty();
        }
        return spawned;
    }

    public static Entity spawn(ServerLevel level, Soldier soldier, double x, double y, double z) {
        if (soldier.nbt == null || soldier.nbt.isEmpty() || soldier.typeId == null || soldier.typeId.isEmpty()) {
            return null;
        }

        // Works on a copy so writing the id leaves the stored snapshot untouched. The roster's
        // typeId overrides any id already in the tag.
        CompoundTag tag = soldier.nbt.copy();
        tag.putString("id", soldier.typeId);

        ProblemReporter.Collector reporter = new ProblemReporter.Collector();
        ValueInput input = TagValueInput.create(reporter, level.registryAccess(), tag);
        // Loads the entity together with any saved passengers, keeping each loaded entity
        // unchanged.
        Entity entity = EntityType.loadEntityRecursive(input, level, EntitySpawnReason.LOAD, loaded -> loaded);
        if (entity == null) {
            FultonMod.LOG.warn("Could not restore {}", soldier.codename);
            return null;
        }

        entity.setPos(x, y, z);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0d;
        // If adding the entity together with its passengers is refused, only the entity itself is
        // added.
        if (!level.tryAddFreshEntityWithPassengers(entity)) {
            level.addFreshEntity(entity);
        }
        return entity;
    }

    /**
     * Brings soldiers stationed at base into Mother Base: missing transport soldiers always, then the
     * {@code prefer} soldier if set (even over the cap), then others until the cap is reached.
     */
    public static void realize(MinecraftServer server, UUID prefer) {
        RosterData data = get(server);
        ServerLevel home = MotherBase.level(server);
        if (home == null) {
            return;
        }

        int feet = discoverFeet(home, data);
        // The cap is at least 1, even if the config holds 0 or a negative number.
        int cap = Math.max(1, FultonConfig.get().motherBase.maxPresent);

        int live = 0;
        // Missing transport soldiers at base are placed first and ignore the cap.
        for (Soldier soldier : data.soldiers) {
            if (!soldier.transport || !"base".equals(soldier.status)) {
                continue;
            }
            if (find(server, soldier.id) == null) {
                Vec3 post = BaseMap.spot(soldier, feet);
                place(server, soldier, home, post.x, post.y, post.z);
            }
        }
        // The count runs after transports are placed, so they use up cap room. With cap 3 and two
        // transports plus one other soldier live, live is 3 and the last loop adds no one.
        for (Soldier soldier : data.soldiers) {
            if ("base".equals(soldier.status) && find(server, soldier.id) != null) {
                live++;
            }
        }

        // The preferred soldier is placed only if it is at base and missing; the cap is not
        // checked.
        if (prefer != null) {
            Soldier chosen = data.byId(prefer);
            if (chosen != null && find(server, prefer) == null && "base".equals(chosen.status)) {
                Vec3 spot = BaseMap.spot(chosen, feet);
                if (place(server, chosen, home, spot.x, spot.y, spot.z) != null) {
                    live++;
                }
            }
        }

        // Fills the remaining room in roster order; a failed place doesn't count toward the cap.
        for (Soldier soldier : data.soldiers) {
            if (live >= cap) {
                break;
            }
            if (!"base".equals(soldier.status) || find(server, soldier.id) != null) {
                continue;
            }
            Vec3 spot = BaseMap.spot(soldier, feet);
            if (place(server, soldier, home, spot.x, spot.y, spot.z) != null) {
                live++;
            }
        }
    }

    /**
     * Keeps the Mother Base population under the configured cap by shelving loaded soldiers in roster
     * order (snapshot, then discard), sparing {@code justArrived} and transport soldiers.
     */
    public static void enforceCap(MinecraftServer server, UUID justArrived) {
        RosterData data = get(server);
        int cap = Math.max(1, FultonConfig.get().motherBase.maxPresent);
        List<Soldier> live = new ArrayList<>();
        for (Soldier soldier : data.soldiers) {
            if (!"base".equals(soldier.status) || find(server, soldier.id) == null) {
                continue;
            }
            live.add(soldier);
        }
        int shelved = 0;
        for (Soldier soldier : live) {
            // Stops once the soldiers left are at or under the cap. With cap 2 and live soldiers A
            // to E, where A is a transport and E is justArrived, A is skipped and B, C and D are
            // shelved. At E, 5 - 3 = 2 ends the loop. If spared soldiers alone exceed the cap, the
            // population stays above it.
            if (live.size() - shelved <= cap) {
                break;
            }
            if (soldier.id.equals(justArrived) || soldier.transport) {
                continue;
            }
            Entity entity = find(server, soldier.id);
            if (entity != null) {
                // The snapshot comes before discard so spawn can rebuild the soldier later. Its
                // status stays base, so realize can bring it back.
                snapshot(soldier, entity);
                entity.discard();
                shelved++;
            }
        }
        if (shelved > 0) {
            data.setDirty();
            FultonMod.LOG.info("Shelved {} Mother Base soldiers to stay under {}", shelved, cap);
        }
    }

    public static String categoryOf(EntityType<?> type) {
        // Compared by enum name. MONSTER is hostile. Any name containing CREATURE, AXOLOTL or
        // WATER, such as WATER_AMBIENT, is animal. Everything else, including AMBIENT and MISC, is
        // other.
        String name = type.getCategory().name();
        if (name.equals(MobCategory.MONSTER.name())) {
            return "hostile";
        }
        if (name.contains("CREATURE") || name.contains("AXOLOTL") || name.contains("WATER")) {
            return "animal";
        }
        return "other";
    }

    public static String iconOf(EntityType<?> type) {
        // Uses the type's spawn egg item id, falling back to minecraft:leather when there is no
        // egg or it has no registry key.
        return SpawnEggItem.byId(type)
                .map(holder -> {
                    Identifier key = BuiltInRegistries.ITEM.getKey(holder.value());
                    return key == null ? "minecraft:leather" : key.toString();
                })
                .orElse("minecraft:leather");
    }

    private static void snapshotLoaded(MinecraftServer server) {
        RosterData data = get(server);
        boolean dirty = false;
        // Re-snapshots each roster soldier whose entity is loaded and living, skipping non-living
        // entities. The data is marked dirty once if anything was captured.
        for (Soldier soldier : data.soldiers) {
            Entity entity = find(server, soldier.id);
            if (entity instanceof LivingEntity) {
                snapshot(soldier, entity);
                dirty = true;
            }
        }

        if (dirty) {
            data.setDirty();
        }
    }

    private static void recover(MinecraftServer server) {
        RosterData data = get(server);
        for (Soldier soldier : data.soldiers) {
            // Codenames made of letters, a hyphen and digits, such as Fox-12, get a fresh name
            // from nextCodename, and a loaded entity's nametag is updated to match.
            if (soldier.codename.matches("[A-Za-z]+-\\d+")) {
                soldier.codename = data.nextCodename();
                Entity named = find(server, soldier.id);
                if (named != null) {
                    decorate(server, soldier, named);
                }
            }
        }

        for (Soldier soldier : data.soldiers) {
            if (!"transit".equals(soldier.status)) {
                continue;
            }

            Entity entity = find(server, soldier.id);
            if (entity != null) {
                // A loaded transit entity gets gravity, vulnerability and AI back. It then counts
                // as at base if it is in the home level, otherwise as deployed.
                entity.setNoGravity(false);
                entity.setPermanentlyInvulnerable(false);
                if (entity instanceof Mob mob) {
                    mob.setNoAi(false);
                }
                soldier.status = MotherBase.isHome(entity.level()) ? "base" : "deployed";
            } else {
                // Not loaded anywhere: treat the soldier as back at base.
                soldier.status = "base";
            }
        }

        // Marked dirty unconditionally, even if nothing changed.
        data.setDirty();
    }
}
