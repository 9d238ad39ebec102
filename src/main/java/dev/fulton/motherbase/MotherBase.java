package dev.fulton.motherbase;

import dev.fulton.motherbase.base.BaseBuilder;
import dev.fulton.motherbase.base.BaseMap;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** The home dimension coordinates, and traveling into or out of it. */
public final class MotherBase {
    /**
     * Dimension key "fulton:mother_base"; isHome compares a level against this same key.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION, Identifier.fromNamespaceAndPath("fulton", "mother_base"));

    private MotherBase() {
    }

    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(DIMENSION);
    }

    /** Steps onto the open platform that greets a visitor. */
    public static void visit(ServerPlayer player) {
        // Same landing spot as visitSpot and visitBlock, so keep the three in step. The result is
        // ignored because travel already tells the player when the base is not loaded.
        travel(player, BaseMap.VISIT_X, BaseMap.VISIT_Z, BaseMap.VISIT_YAW, 0F, "Welcome to Mother Base.");
    }

    /** Visiting the base — leaving it later returns the player here. */
    public static boolean travel(ServerPlayer player, double x, double z,
                                 float yaw, float pitch, String message) {
        // Plain visits always record a return point.
        return travel(player, x, z, yaw, pitch, message, true);
    }

    /**
     * Moves the player to the base at the given spot. {@code recordReturn} decides whether
     * the player's current position is remembered for a later {@link #leave}.
     * Returns false when the base dimension is not loaded.
     */
    public static boolean travel(ServerPlayer player, double x, double z,
                                 float yaw, float pitch, String message, boolean recordReturn) {
        ServerLevel base = level(player.level().getServer());
        if (base == null) {
            FultonMod.tell(player, "Mother Base is not loaded yet. Save and re-enter the world.");
            return false;
        }
        BaseBuilder.start(player.level().getServer());
        RosterData data = Roster.get(player.level().getServer());
        // The standing height on the base, used for the destination.
        int arrivalY = Roster.discoverFeet(base, data);
        // Loads the arrival chunk before the teleport, so the destination column exists when the
        // player lands.
        base.getChunk(BlockPos.containing(x, arrivalY, z));
        // Recorded before the teleport, while the player still stands at the spot being left.
        if (recordReturn) {
            data.rememberReturn(player);
        }
        // Clears fall distance so a fall in progress is not carried into the base.
        player.fallDistance = 0F;
        // Zero velocity, so the player arrives at rest.
        player.teleport(new TeleportTransition(base, new Vec3(x, arrivalY, z), Vec3.ZERO, yaw, pitch, TeleportTransition.DO_NOTHING));
        Roster.realize(player.level().getServer(), null);
        if (message != null) {
            FultonMod.tell(player, message);
        }
        return true;
    }

    /** Returns the player to where they stood before visiting. */
    public static void leave(ServerPlayer player) {
        RosterData data = Roster.get(player.level().getServer());
        RosterData.Anchor back = data.takeReturn(player.getUUID());

        // Fall back to the overworld spawn if there is no record or it is unusable.
        ServerLevel level = player.level().getServer().overworld();
        // Fallback when there is no usable record: spawn block centred on X and Z, e.g. spawn (10,
        // 64, -3) gives (10.5, 64, -2.5). Facing is kept as it is.
        BlockPos spawn = level.getRespawnData().pos();
        double x = spawn.getX() + 0.5D;
        double y = spawn.getY();
        double z = spawn.getZ() + 0.5D;
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        if (back != null) {
            // A malformed stored id parses to null and leaves the spawn fallback in place.
            Identifier id = Identifier.tryParse(back.dimension);
            ServerLevel destination = id == null ? null
                    : player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
            // A dimension that is not loaded on this server also keeps the spawn fallback.
            if (destination != null) {
                level = destination;
                x = back.x;
                y = back.y;
                z = back.z;
                yaw = back.yaw;
                pitch = back.pitch;
            }
        }

        player.fallDistance = 0F;
        // An empty relative set makes every coordinate and angle absolute.
        player.teleportTo(level, x, y, z, Set.of(), yaw, pitch, true);
        FultonMod.tell(player, "Returned to the field.");
    }

    public static boolean isHome(Level level) {
        // Null-safe; a null level never counts as home.
        return level != null && DIMENSION.equals(level.dimension());
    }

    /** The standing spot at the visitor landing. */
    public static Vec3 visitSpot(int floorY) {
        return new Vec3(BaseMap.VISIT_X, floorY, BaseMap.VISIT_Z);
    }

    public static BlockPos visitBlock(int floorY) {
        // containing floors each axis, so the block is (6, floorY, 95).
        return BlockPos.containing(BaseMap.VISIT_X, floorY, BaseMap.VISIT_Z);
    }
}
