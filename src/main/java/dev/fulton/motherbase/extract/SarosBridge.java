/*
 * Connects knocked-out mobs to an external ragdoll library's packets and handles two client
 * requests that act on a sleeping mob. collapse and dismiss only send packets to players tracking
 * the mob: one starts a library ragdoll for FLOP_TICKS with an optional push, and the other clears
 * it. grab and carry both require the requested point within 6 blocks of the player, a living
 * target that is asleep and within 48 blocks, then move the mob to that point with zero velocity
 * and fall distance. grab then lifts it with a Fulton device from either hand; carry, which needs
 * sneaking, hands it to CarryLoad.
 */
package dev.fulton.motherbase.extract;

import de.sarocesch.sarosmobragdoll.network.NetworkHandler;
import de.sarocesch.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import dev.fulton.motherbase.item.FultonDeviceItem;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class SarosBridge {
    /**
     * Ragdoll length sent in the spawn packet; at 20 ticks per second this is 40 seconds.
     */
    private static final int FLOP_TICKS = 800;

    private SarosBridge() {
    }

    public static void collapse(LivingEntity living, Vec3 impulse) {
        // Players are never ragdolled, and clients send nothing.
        if (living == null || living instanceof Player || living.level().isClientSide()) {
            return;
        }
        Vec3 push = impulse == null ? Vec3.ZERO : impulse;
        NetworkHandler.sendToTracking(PacketSpawnMobRagdoll.of(living, FLOP_TICKS, push), living);
    }

    public static void dismiss(LivingEntity living) {
        if (living == null || !(living.level() instanceof ServerLevel)) {
            return;
        }
        Net.sendTracking(living, new Packets.RagdollClearS2C(living.getId()));
    }

    public static void grab(ServerPlayer player, Packets.RagdollGrabC2S payload) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // 36.0 is a squared distance: the requested point may be at most 6 blocks from the player,
        // which limits how far a client can move the mob.
        if (player.distanceToSqr(payload.x(), payload.y(), payload.z()) > 36.0) {
            return;
        }
        if (!(level.getEntity(payload.entityId()) instanceof LivingEntity living)) {
            return;
        }
        if (!TranqSleep.isAsleep(living)) {
            return;
        }
        // Compared against 48 squared (2304), so the mob must be within 48 blocks of the player.
        if (living.distanceToSqr(player) > 48.0 * 48.0) {
            return;
        }

        living.teleportTo(payload.x(), payload.y(), payload.z());
        living.setDeltaMovement(Vec3.ZERO);
        living.fallDistance = 0;

        // The main hand is preferred and the off hand is tried only if the main hand has no Fulton
        // device; if neither has one nothing is lifted, though the mob has already been moved.
        ItemStack stack = player.getMainHandItem();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (!(stack.getItem() instanceof FultonDeviceItem)) {
            stack = player.getOffhandItem();
            hand = InteractionHand.OFF_HAND;
        }
        if (!(stack.getItem() instanceof FultonDeviceItem)) {
            return;
        }
        FultonDeviceItem.lift(stack, player, living, hand);
    }

    public static void carry(ServerPlayer player, Packets.RagdollCarryC2S payload) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The player must be sneaking when the packet is handled.
        if (!player.isShiftKeyDown()) {
            return;
        }
        if (player.distanceToSqr(payload.x(), payload.y(), payload.z()) > 36.0) {
            return;
        }
        if (!(level.getEntity(payload.entityId()) instanceof LivingEntity living)) {
            return;
        }
        if (!TranqSleep.isAsleep(living)) {
            return;
        }
        if (living.distanceToSqr(player) > 48.0 * 48.0) {
            return;
        }

        living.teleportTo(payload.x(), payload.y(), payload.z());
        living.setDeltaMovement(Vec3.ZERO);
        living.fallDistance = 0;

        CarryLoad.take(player, living);
    }
}
