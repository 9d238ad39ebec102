/*
 * Checks two ways of handling sleeping mobs in a Fabric game. A ragdoll grab packet moves a mob to
 * a point and, with a Fulton device in the off hand, starts a lift. Carrying, either by a sneaking
 * interaction or by a ragdoll carry packet, slows the player until the load is put down. Packets
 * go straight to the server handlers in Packets, and each is followed by one tick so its effects
 * apply. Awake mobs, a grab point far away and plain blocks are all refused.
 */
package dev.fulton.motherbase.extract;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Packets;
import java.nio.file.Path;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class RagdollGrabCarryTest {
    @TempDir static Path dir;
    static Launcher game;
    static ServerPlayer p;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        level = game.server.overworld();
        p = game.player;
    }

    static Mob mob(EntityType<? extends Mob> type, double x, double z, boolean asleep) {
        Mob mob = type.create(level, EntitySpawnReason.EVENT);
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        // Sleep is applied after the mob has joined the level.
        if (asleep) TranqSleep.hit(mob, Vec3.ZERO);
        return mob;
    }

    static void useOn(BlockPos pos) {
        // Uses an empty hand on the top face of a block. This is both how a carry pickup of a
        // block is tried and how a carried mob is set down.
        p.gameMode.useItemOn(p, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static void grab(Mob mob, double x, double y, double z) {
        // Calls the server handler directly with the mob's network id and the target point, with
        // no networking in between.
        Packets.grab(p, new Packets.RagdollGrabC2S(mob.getId(), x, y, z));
        game.tick();
    }

    @Test
    void grabMovesSleepingMobAndLiftsIt() {
        // The lift after a grab depends on the device being in the off hand.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.fultonDevice));
        Mob far = mob(EntityTypes.PIG, 3.5, -4.5, true);
        // The target point lies far from the pig, so the grab is expected to leave it where it
        // was.
        grab(far, 7.5, 64, 0.5);
        assertEquals(-4.5, far.getZ(), 1e-6, "too far: not moved");
        Mob awake = mob(EntityTypes.PIG, 3.5, -2.5, false);
        grab(awake, 2.5, 64.5, -2.5);
        assertEquals(3.5, awake.getX(), 1e-6, "awake: not moved");
        assertFalse(BalloonLift.isBusy(awake.getUUID()), "awake: not lifted");

        Mob pig = mob(EntityTypes.PIG, 3.5, 0.5, true);
        // The target is about a block from the sleeping pig, and the pig is expected to end within
        // 0.3 of it.
        grab(pig, 2.5, 64.5, 1.5);
        assertTrue(BalloonLift.isBusy(pig.getUUID()), "lifted");
        assertEquals(2.5, pig.getX(), 0.3, "moved to the grabbed point");
        assertTrue(p.systemMessages.getLast().getString().startsWith("Fulton away, "));
        // Empties the off hand so the device does not stay there for the carry test.
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void carrySleepingMobWithSlownessButNotBlocksOrAwakeMobs() {
        // Sneaking stays on for the whole test and is turned off at the end.
        p.setShiftKeyDown(true);
        BlockPos block = new BlockPos(-3, 64, 0);
        level.setBlock(block, Blocks.STONE.defaultBlockState(), 3);
        useOn(block);
        assertFalse(level.getBlockState(block).isAir(), "blocks refused");
        Mob awake = mob(EntityTypes.COW, -3.5, 3.5, false);
        p.interactOn(awake, InteractionHand.MAIN_HAND, awake.position());
        assertFalse(awake.isRemoved(), "awake refused");

        Mob cow = mob(EntityTypes.COW, -3.5, -3.5, true);
        p.interactOn(cow, InteractionHand.MAIN_HAND, cow.position());
        // A carried mob is taken out of the world while CarryLoad holds it.
        assertTrue(cow.isRemoved() && CarryLoad.holding(p), "CarryOn pickup: carried");
        // One tick lets the slowness effect be applied.
        game.tick();
        assertTrue(p.hasEffect(MobEffects.SLOWNESS), "slowed while carrying");
        // Using the block below -3,64,-3 puts the load down there.
        useOn(new BlockPos(-3, 63, -3));
        game.tick();
        assertFalse(CarryLoad.holding(p), "put down");
        assertFalse(p.hasEffect(MobEffects.SLOWNESS), "slowness gone");

        Mob pig = mob(EntityTypes.PIG, -2.5, 2.5, true);
        // The carry packet names the mob by network id together with a point beside it.
        Packets.carry(p, new Packets.RagdollCarryC2S(pig.getId(), -2.5, 64.5, 2.5));
        game.tick();
        assertTrue(pig.isRemoved() && CarryLoad.holding(p), "ragdoll carried");
        p.setShiftKeyDown(false);
    }
}
