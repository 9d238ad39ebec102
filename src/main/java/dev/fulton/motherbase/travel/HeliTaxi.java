/*
 * Runs a player-owned helicopter taxi between the field and Mother Base as a set of per-tick steps
 * driven by the Helicopter entity and the server tick. summon spawns a craft high above a spot in
 * front of the player, descend eases it down, and board or depart seat the player and switch it to
 * phase 1. fly and returnFlight then climb out while a cutscene shade closes, and hand over to
 * land (to Mother Base) or to a dropoff craft (back to the field). Two static maps shared across
 * players carry the after-effects: FADE counts down the shade reopening, and ABOARD keeps a
 * dropped-off player seated during the next descent.
 */
package dev.fulton.motherbase.travel;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.BaseBuilder;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HeliTaxi {
    /**
     * Ticks left of the shade fade-in per player, counted down by tick from 26; while an entry
     * exists, summon refuses to call another craft.
     */
    private static final Map<UUID, Integer> FADE = new HashMap<>();
    /**
     * Ticks left (set to 120) during which keepAboard re-seats a player in their dropoff craft,
     * enough to cover its 110-tick descent.
     */
    private static final Map<UUID, Integer> ABOARD = new HashMap<>();
    private HeliTaxi() {}

    public static void summon(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel field)) return;
        // A running fade means a transfer just finished, so summoning waits until it clears.
        if (FADE.containsKey(player.getUUID())) return;
        AABB nearby = player.getBoundingBox().inflate(80, 110, 80);
        // A non-parked craft of this player in phase 1 is already flying, so nothing new is
        // spawned.
        for (Helicopter busy : field.getEntitiesOfClass(Helicopter.class, nearby, heli ->
                heli.owner().equals(player.getUUID()) && !heli.parked())) {
            if (busy.phase() == 1) return;
        }
        // Any earlier craft of this player that is waiting or still descending is removed, so at
        // most one incoming taxi stays in range.
        for (Helicopter old : field.getEntitiesOfClass(Helicopter.class, nearby, heli ->
                heli.owner().equals(player.getUUID()) && (heli.waiting() || heli.phase() == 3))) {
            if (!old.isRemoved()) old.discard();
        }

        Vec3 look = player.getLookAngle();
        double lx = look.x;
        double lz = look.z;
        double flat = Math.sqrt(lx * lx + lz * lz);
        // Looking nearly straight up or down leaves almost no horizontal component, so the
        // approach falls back to +Z instead of dividing by a tiny length.
        if (flat < 0.2D) {
            lx = 0.0D;
            lz = 1.0D;
            flat = 1.0D;
        }
        lx /= flat;
        lz /= flat;

        // The pad is 11 blocks ahead horizontally; ground then drops or lifts it to a standable
        // cell in that column.
        double targetX = player.getX() + lx * 11.0D;
        double targetZ = player.getZ() + lz * 11.0D;
        BlockPos land = ground(field, targetX, targetZ, player.getBlockY());
        double landX = land.getX() + 0.5D;
        double landY = land.getY();
        double landZ = land.getZ() + 0.5D;
        // The craft starts 26 blocks further along the same line and 72 above the pad, capped 6
        // below the build limit, so it comes in from beyond the pad.
        double startX = landX + lx * 26.0D;
        double startZ = landZ + lz * 26.0D;
        double startY = Math.min(field.getMaxY() - 6, landY + 72.0D);
        // Yaw points from the pad back to the player. For example, a player at the origin looking
        // +Z gets a pad at z 11.5, atan2(-11.5, 0) is -90 degrees, and the yaw is -180, facing -Z.
        float yaw = (float) (Mth.atan2(player.getZ() - landZ, player.getX() - landX) * (180.0F / (float) Math.PI)) - 90.0F;

        Helicopter heli = new Helicopter(field);
        heli.place(startX, startY, startZ, yaw, player.getUUID(), 3);
        heli.armDescent(startX, startY, startZ, landX, landY, landZ);
        heli.setXRot(18.0F);
        field.addFreshEntity(heli);
        field.playSound(null, startX, startY, startZ, SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 1.4F, 0.55F);
        FultonMod.tell(player, "A helicopter is coming in from the sky.");
    }

    public static void descend(Helicopter heli) {
        if (!(heli.level() instanceof ServerLevel field)) return;
        // lift doubles as the descent tick counter; the full descent takes 110 ticks.
        int age = heli.lift() + 1;
        heli.setLift(age);
        float raw = Math.min(1.0F, age / 110.0F);
        // Quadratic ease-out: at tick 55, raw is 0.5 and eased is 0.75, so most of the drop
        // happens early and the touchdown is slow.
        float eased = 1.0F - (1.0F - raw) * (1.0F - raw);
        double x = Mth.lerp(eased, heli.fromX(), heli.landX());
        double y = Mth.lerp(eased, heli.fromY(), heli.landY());
        double z = Mth.lerp(eased, heli.fromZ(), heli.landZ());
        heli.setPos(x, y, z);
        // Nose-down pitch shrinks with progress, then after 78% switches to a nose-up flare
        // reaching -10 at touchdown.
        float tilt = 18.0F * (1.0F - raw);
        if (raw > 0.78F) tilt = -10.0F * ((raw - 0.78F) / 0.22F);
        heli.setXRot(tilt);
        if (age % 7 == 0) {
            field.playSound(null, x, y, z, SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 0.9F, 0.5F);
        }
        // Everything below runs only once the descent has fully reached the pad.
        if (raw < 1.0F) return;

        float yaw = heli.getYRot();
        ServerPlayer player = field.getServer().getPlayerList().getPlayer(heli.owner());
        // A goodbye craft is a dropoff: it switches to phase 4 and puts the player on foot 5
        // blocks ahead of its nose, facing back at it.
        if (heli.goodbye()) {
            heli.place(heli.landX(), heli.landY(), heli.landZ(), yaw, heli.owner(), 4);
            heli.setGoodbye(true);
            if (player != null) {
                player.stopRiding();
                player.setPose(Pose.STANDING);
                // Fall distance is cleared so the drop from the seat causes no fall damage.
                player.fallDistance = 0.0F;
                double rad = yaw * (float) (Math.PI / 180.0D);
                double dx = -Mth.sin(rad);
                double dz = Mth.cos(rad);
                player.teleportTo(field,
                        heli.landX() + dx * 5.0D,
                        heli.landY(),
                        heli.landZ() + dz * 5.0D,
                        Set.of(), yaw + 180.0F, 8.0F, false);
            }
            field.playSound(null, heli.landX(), heli.landY(), heli.landZ(), SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 0.6F, 0.7F);
            return;
        }

        // A normal taxi waits on the pad in phase 0 for boarding or a right-click.
        heli.place(heli.landX(), heli.landY(), heli.landZ(), yaw, heli.owner(), 0);
        field.playSound(null, heli.landX(), heli.landY(), heli.landZ(), SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 0.6F, 0.7F);
        FultonMod.tell(player, "The helicopter is down. Carry a ragdoll into it, or right-click to fly to Mother Base. It leaves in 20 seconds.");
    }

    public static void depart(Helicopter heli, ServerPlayer player) {
        // Leaving from a parked craft is only allowed inside the Mother Base level.
        if (!MotherBase.isHome(player.level())) return;
        heli.place(heli.getX(), heli.getY(), heli.getZ(), heli.getYRot(), player.getUUID(), 1);
        // The returning flag sends fly to returnFlight instead of the outbound climb.
        heli.setReturning(true);
        FADE.remove(player.getUUID());
        heli.level().playSound(null, heli.getX(), heli.getY(), heli.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.NEUTRAL, 0.8F, 0.55F);
        heli.seat(player);
        FultonMod.tell(player, "Heading back to the field.");
    }

    public static void departFromBase(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !MotherBase.isHome(level)) return;
        AABB nearby = player.getBoundingBox().inflate(18.0D, 8.0D, 18.0D);
        // Only the first parked craft within 18 blocks across and 8 vertically is used. With none
        // nearby, the player leaves Mother Base without a flight.
        for (Helicopter heli : level.getEntitiesOfClass(Helicopter.class, nearby, Helicopter::parked)) {
            depart(heli, player);
            return;
        }
        MotherBase.leave(player);
    }

    public static void exit(Helicopter heli) {
        if (!(heli.level() instanceof ServerLevel field)) return;
        int age = heli.lift() + 1;
        heli.setLift(age);
        // For 28 ticks the craft sits pinned on the pad before lifting off.
        if (age < 28) {
            heli.setPos(heli.landX(), heli.landY(), heli.landZ());
            return;
        }

        // After the hold it climbs 0.2 per tick and moves 0.16 per tick along its heading. At 90
        // takeoff ticks (age 118) it is 18 blocks up and 14.4 ahead, and is removed.
        int takeoff = age - 28;
        float yaw = heli.getYRot() * (float) (Math.PI / 180.0D);
        double dx = -Mth.sin(yaw);
        double dz = Mth.cos(yaw);
        heli.setPos(
                heli.landX() + dx * takeoff * 0.16D,
                heli.landY() + takeoff * 0.2D,
                heli.landZ() + dz * takeoff * 0.16D);
        heli.setXRot(-16.0F);
        if (takeoff % 8 == 0) {
            field.playSound(null, heli.getX(), heli.getY(), heli.getZ(), SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 0.45F, 0.6F);
        }
        if (takeoff >= 90) {
            heli.markFinished();
            heli.discard();
        }
    }

    public static void board(Helicopter heli, ServerPlayer player) {
        // Boarding leaves returning unset, so fly takes the outbound path to Mother Base.
        heli.place(heli.getX(), heli.getY(), heli.getZ(), heli.getYRot(), player.getUUID(), 1);
        FADE.remove(player.getUUID());
        heli.level().playSound(null, heli.getX(), heli.getY(), heli.getZ(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.NEUTRAL, 0.8F, 0.55F);
        heli.seat(player);
        FultonMod.tell(player, "Taking off.");
    }

    public static void fly(Helicopter heli) {
        if (!(heli.level() instanceof ServerLevel field)) return;
        ServerPlayer player = field.getServer().getPlayerList().getPlayer(heli.owner());
        // If the owner is offline or dead, the flight is cancelled: the shade is reset for a dead
        // but online player, the fade is dropped and the craft removed.
        if (player == null || !player.isAlive()) {
            if (player != null) shade(player, 0.0F);
            FADE.remove(heli.owner());
            heli.markFinished();
            heli.discard();
            return;
        }
        if (heli.returning()) {
            returnFlight(heli);
            return;
        }

        int age = heli.lift() + 1;
        heli.setLift(age);
        float yaw = heli.getYRot() * (float) (Math.PI / 180.0D);
        double dx = -Mth.sin(yaw);
        double dz = Mth.cos(yaw);
        // Climb speed grows 0.008 per tick. Summed over 58 ticks that is 0.04·58 + 0.008·1711,
        // about 16 blocks, while the craft backs away 0.07 per tick.
        double speed = 0.04D + age * 0.008D;
        heli.setPos(heli.getX() - dx * 0.07D, heli.getY() + speed, heli.getZ() - dz * 0.07D);
        heli.setXRot(-Mth.clamp(age * 0.35F, 0.0F, 18.0F));
        // The shade stays open for 34 ticks, then closes linearly over 18, reaching full at tick
        // 52, before the hand-off at tick 58.
        float fade = age < 34 ? 0.0F : Mth.clamp((age - 34) / 18.0F, 0.0F, 1.0F);
        shade(player, fade);
        if (age % 5 == 0) {
            field.playSound(null, heli.getX(), heli.getY(), heli.getZ(), SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 0.55F, 0.5F);
        }
        if (age >= 58) land(player, heli);
    }

    private static void returnFlight(Helicopter heli) {
        if (!(heli.level() instanceof ServerLevel field)) return;
        ServerPlayer player = field.getServer().getPlayerList().getPlayer(heli.owner());
        if (player == null || !player.isAlive()) {
            if (player != null) shade(player, 0.0F);
            FADE.remove(heli.owner());
            heli.markFinished();
            heli.discard();
            return;
        }

        int age = heli.lift() + 1;
        heli.setLift(age);
        float yaw = heli.getYRot() * (float) (Math.PI / 180.0D);
        double dx = -Mth.sin(yaw);
        double dz = Mth.cos(yaw);
        double speed = 0.04D + age * 0.008D;
        // Same climb and shade curve as fly, but the craft drifts forward 0.08 per tick.
        heli.setPos(heli.getX() + dx * 0.08D, heli.getY() + speed, heli.getZ() + dz * 0.08D);
        heli.setXRot(-Mth.clamp(age * 0.35F, 0.0F, 18.0F));
        float fade = age < 34 ? 0.0F : Mth.clamp((age - 34) / 18.0F, 0.0F, 1.0F);
        shade(player, fade);
        if (age % 5 == 0) {
            field.playSound(null, heli.getX(), heli.getY(), heli.getZ(), SoundEvents.ELYTRA_FLYING, SoundSource.NEUTRAL, 0.55F, 0.5F);
        }
        if (age < 58) return;

        heli.ejectPassengers();
        heli.markFinished();
        // player.level() is read after leaving, so the dropoff craft spawns in whatever level the
        // player ends up in.
        MotherBase.leave(player);
        if (player.level() instanceof ServerLevel arrivalField) {
            Helicopter copter = dropoff(player, arrivalField);
            copter.seat(player);
            // The seat is refreshed for 120 ticks because the player may drop out of the craft
            // during the move between levels.
            ABOARD.put(player.getUUID(), 120);
        }
        // The shade starts fully closed, and tick reopens it over 26 ticks.
        FADE.put(player.getUUID(), 26);
        shade(player, 1.0F);
        heli.discard();
    }

    public static void abort(UUID owner) {
        if (owner == null) return;
        FADE.remove(owner);
    }

    public static void tick(MinecraftServer server) {
        // keepAboard runs even when no fade is active.
        keepAboard(server);
        if (FADE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = FADE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // With 26 stored, the shade goes 25/26, 24/26 and so on, clearing after 26 ticks; an
            // offline player's entry is simply dropped.
            int left = entry.getValue() - 1;
            if (player == null) {
                it.remove();
            } else if (left <= 0) {
                shade(player, 0.0F);
                it.remove();
            } else {
                entry.setValue(left);
                shade(player, left / 26.0F);
            }
        }
    }

    private static void keepAboard(MinecraftServer server) {
        if (ABOARD.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = ABOARD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            int left = entry.getValue() - 1;
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || left <= 0) {
                it.remove();
                continue;
            }
            entry.setValue(left);
            // Players already riding a helicopter, or not in a server level, only have their
            // counter advanced.
            if (player.getVehicle() instanceof Helicopter || !(player.level() instanceof ServerLevel field)) continue;
            // The box is tall (320 each way) because the dropoff craft starts up to 72 blocks
            // above the player and descends.
            AABB nearby = player.getBoundingBox().inflate(120.0D, 320.0D, 120.0D);
            for (Helicopter heli : field.getEntitiesOfClass(Helicopter.class, nearby, craft ->
                    craft.goodbye() && craft.phase() == 3 && craft.owner().equals(player.getUUID()))) {
                heli.seat(player);
                player.fallDistance = 0.0F;
                break;
            }
        }
    }

    private static Helicopter dropoff(ServerPlayer player, ServerLevel field) {
        float yaw = player.getYRot() * (float) (Math.PI / 180.0D);
        double lx = -Mth.sin(yaw);
        double lz = Mth.cos(yaw);
        // The dropoff lands in the player's own column. It starts 26 blocks along the player's
        // facing direction and 72 up, and its heading points from that start back toward the pad.
        BlockPos land = ground(field, player.getX(), player.getZ(), player.getBlockY());
        double landX = land.getX() + 0.5D;
        double landY = land.getY();
        double landZ = land.getZ() + 0.5D;
        double startX = landX + lx * 26.0D;
        double startZ = landZ + lz * 26.0D;
        double startY = Math.min(field.getMaxY() - 6, landY + 72.0D);
        float heading = (float) (Mth.atan2(landZ - startZ, landX - startX) * (180.0F / (float) Math.PI)) - 90.0F;

        Helicopter copter = new Helicopter(field);
        copter.place(startX, startY, startZ, heading, player.getUUID(), 3);
        copter.armDescent(startX, startY, startZ, landX, landY, landZ);
        // goodbye makes descend end by unseating the player instead of waiting in phase 0.
        copter.setGoodbye(true);
        copter.setXRot(18.0F);
        field.addFreshEntity(copter);
        return copter;
    }

    private static void land(ServerPlayer player, Helicopter heli) {
        heli.markFinished();
        MinecraftServer server = player.level().getServer();
        ServerLevel mb = MotherBase.level(server);
        // Without the Mother Base level the trip is cancelled and the player is ejected in place
        // with the shade reopened.
        if (mb == null) {
            shade(player, 0.0F);
            heli.ejectPassengers();
            heli.discard();
            FultonMod.tell(player, "Mother Base is not loaded yet. Save and re-enter the world.");
            return;
        }
        BaseBuilder.start(server);
        RosterData tracker = Roster.get(server);
        int deckY = Roster.discoverFeet(mb, tracker);
        // The pad chunk is fetched first so the parked-craft query below can see entities in it.
        mb.getChunk(BlockPos.containing(6.5D, deckY, 95.5D));
        AABB pad = new AABB(6.5D, deckY, 95.5D, 6.5D, deckY, 95.5D).inflate(5.0D, 4.0D, 5.0D);
        // A parked craft (phase 2, yaw 180) is spawned on the deck only if none already sits
        // within 5 blocks of the pad.
        if (mb.getEntitiesOfClass(Helicopter.class, pad, Helicopter::parked).isEmpty()) {
            Helicopter parked = new Helicopter(mb);
            parked.place(6.5D, deckY, 95.5D, 180.0F, player.getUUID(), 2);
            mb.addFreshEntity(parked);
        }
        // The landing spot and heading are copied before ejecting and discarding the craft,
        // because they are read from it.
        ServerLevel from = player.level() instanceof ServerLevel level ? level : null;
        double returnX = heli.landX();
        double returnY = heli.landY();
        double returnZ = heli.landZ();
        float returnYaw = heli.getYRot();
        boolean returningFromDrop = heli.hasLanding();
        heli.ejectPassengers();
        // When the craft has a landing, the final travel argument is false and, on success, that
        // landing spot is stored as the player's return point.
        boolean ok = MotherBase.travel(player, 6.5D, 87.8D, 0.0F, -18.0F,
                "Welcome to Mother Base.", !returningFromDrop);
        if (ok && returningFromDrop && from != null) {
            Roster.get(server).rememberReturn(player, from, returnX, returnY, returnZ, returnYaw, 0.0F);
        }
        // On a failed travel, the shade is opened at once instead of fading.
        if (ok) {
            FADE.put(player.getUUID(), 26);
            shade(player, 1.0F);
        } else {
            shade(player, 0.0F);
        }
        heli.discard();
    }

    private static void shade(ServerPlayer player, float fade) {
        // Values outside 0 to 1 are clamped before sending, so callers may pass raw ratios.
        Net.send(player, new Packets.CutsceneS2C(Mth.clamp(fade, 0.0F, 1.0F)));
    }

    // Scans down the column for two open blocks standing on a solid one.
    private static BlockPos ground(ServerLevel level, double x, double z, int fallbackY) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // The scan starts 3 above fallbackY, kept at least 2 above the world floor and 2 below the
        // build limit. For fallbackY 64 it starts at 67.
        int top = Math.min(level.getMaxY() - 2, Math.max(fallbackY + 3, level.getMinY() + 2));
        int bottom = level.getMinY() + 1;
        for (int y = top; y >= bottom; y--) {
            BlockPos feet = new BlockPos(bx, y, bz);
            BlockPos floor = feet.below();
            // A hit needs feet and head open and the block below not open. Since fluids count as
            // not open, a water surface works as a floor.
            if (!open(level, feet) || !open(level, feet.above()) || open(level, floor)) continue;
            return feet;
        }
        // If no cell qualifies, the original height in the same column is used.
        return new BlockPos(bx, fallbackY, bz);
    }

    private static boolean open(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Any fluid, even in a block with no collision, makes the cell unusable for standing in.
        if (!state.getFluidState().isEmpty()) return false;
        VoxelShape shape = state.getCollisionShape(level, pos);
        return shape.isEmpty();
    }
}
