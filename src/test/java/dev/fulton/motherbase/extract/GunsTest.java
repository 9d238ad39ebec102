/*
 * Fires the mod's guns from a Fabric player at mobs and blocks, each scenario in its own lane
 * along X, and checks damage, knockback, special round effects and magazine use. The start hook
 * wraps the player's outgoing packet sink so that every dart-pin packet is recorded before being
 * passed on. fire aims, holds the gun long enough for one round, releases, and waits for the round
 * to land. shots collects round entities within one lane. Separate lanes keep rounds and blocks
 * from one scenario out of the others.
 */
package dev.fulton.motherbase.extract;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.item.*;
import dev.fulton.motherbase.net.Packets;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class GunsTest {
    @TempDir static Path dir;
    static Launcher game;
    static ServerPlayer p;
    static ServerLevel level;
    /**
     * Shared by every test. pinsOn filters by mob UUID, so pins from other tests do not get mixed
     * in.
     */
    static final List<Packets.DartPinS2C> pins = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", false, dir);
        level = game.server.overworld();
        p = game.player;
        var sink = p.connection.sink;
        // The original sink is still called, so packets keep flowing while pins are being
        // recorded.
        p.connection.sink = packet -> {
            // The record pattern matches only custom payload packets whose payload is a
            // DartPinS2C.
            if (packet instanceof ClientboundCustomPayloadPacket(Packets.DartPinS2C pin)) pins.add(pin);
            sink.accept(packet);
        };
    }

    static <T extends Mob> T mob(EntityType<T> type, int lane, double z) {
        T mob = type.create(level, EntitySpawnReason.EVENT);
        // With AI off the mob stays in place, so any motion afterwards comes from the hit.
        mob.setNoAi(true);
        // The + 0.5 puts the mob at the centre of its lane, in line with the player standing in
        // the same lane.
        mob.setPos(lane + 0.5, 64, z);
        level.addFreshEntity(mob);
        return mob;
    }

    // The player stands in a lane facing +Z, raises the gun until one round leaves, then lets go.
    static ItemStack fire(Weapons.Weapon weapon, int lane, float pitch) {
        ItemStack gun = new ItemStack(ModItems.guns.get(weapon.id()));
        p.setPos(lane + 0.5, 64, 0.5);
        p.setYRot(0);
        p.setXRot(pitch);
        p.setItemInHand(MAIN_HAND, gun);
        p.gameMode.useItem(p, level, gun, MAIN_HAND);
        // Holding one tick past aimTicks lets exactly one round leave before release.
        game.tick(weapon.aimTicks() + 1);
        p.releaseUsingItem();
        // Pitch is set back to level so the next call does not start out tilted.
        p.setXRot(0);
        // Six ticks are allowed for the round to reach targets a few blocks ahead.
        game.tick(6);
        return gun;
    }

    static List<Byte> pinsOn(Mob mob) {
        // Returns the pin kinds for this mob in the order they were sent.
        return pins.stream().filter(x -> x.mob().equals(mob.getUUID())).map(Packets.DartPinS2C::kind).toList();
    }

    static List<GunShot> shots(int lane) {
        // The box spans one block in x, heights 60–70 and z from 0 to 200, which covers the lane
        // in front of the player.
        return level.getEntitiesOfClass(GunShot.class, new AABB(lane, 60, 0, lane + 1, 70, 200), s -> true);
    }

    @Test
    void shotHurtsPushesPinsAndSticksInTheMob() {
        Mob zombie = mob(EntityTypes.ZOMBIE, 0, 5.5);
        ItemStack gun = fire(Weapons.BURKOV, 0, 0);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "hurt");
        assertTrue(zombie.getDeltaMovement().z > 0.2, "pushed away");
        assertEquals(List.of((byte) 1), pinsOn(zombie), "one bullet pin");
        assertEquals(Weapons.AMMO_9MM, pins.getLast().ammo());
        assertTrue(shots(0).stream().anyMatch(GunShot::isStuck), "round rides the mob");
        // Damage value counts spent rounds, so a full magazine is 0.
        assertEquals(1, gun.getDamageValue(), "one round spent");
    }

    @Test
    void roundKinds() {
        // Piercing: through two bodies, entry and exit wound in each.
        Mob first = mob(EntityTypes.ZOMBIE, 10, 5.5), second = mob(EntityTypes.ZOMBIE, 10, 8.5);
        // The zombies stand at z 5.5 and 8.5, one behind the other in lane 10.
        fire(Weapons.G44, 10, 0);
        assertTrue(first.getHealth() < first.getMaxHealth() && second.getHealth() < second.getMaxHealth(), "both hurt");
        assertEquals(List.of((byte) 2, (byte) 2), pinsOn(second), "passed through the first");

        // Explosive: breaks the wall, lights nothing.
        for (int y = 64; y < 68; y++) level.setBlock(new BlockPos(20, y, 6), Blocks.STONE.defaultBlockState(), 3);
        fire(Weapons.ZORN, 20, 0);
        assertTrue(level.getBlockState(new BlockPos(20, 65, 6)).isAir(), "wall blown");
        // Scans a 9×9×9 box around the wall for fire blocks.
        for (int x = 16; x <= 24; x++) for (int y = 62; y <= 70; y++) for (int z = 2; z <= 10; z++)
            assertFalse(level.getBlockState(new BlockPos(x, y, z)).is(Blocks.FIRE), "no fire");
        assertTrue(shots(20).isEmpty(), "round gone");

        // Water: puts the fire out and slows.
        Mob burning = mob(EntityTypes.COW, 30, 4.5);
        // The cow is set alight before the water round hits it.
        burning.igniteForSeconds(10);
        fire(Weapons.WATER, 30, 0);
        assertFalse(burning.isOnFire(), "doused");
        assertTrue(burning.hasEffect(MobEffects.SLOWNESS), "slowed");

        // Tranquilizer: asleep, pushed, unhurt.
        Mob pig = mob(EntityTypes.PIG, 40, 4.5);
        fire(Weapons.RIOT, 40, 16);
        assertTrue(TranqSleep.isAsleep(pig), "asleep");
        assertEquals(pig.getMaxHealth(), pig.getHealth(), "no damage");
        assertTrue(pig.getDeltaMovement().z > 0.2, "pushed");

        // A plain round sticks in a block.
        for (int y = 64; y < 66; y++) level.setBlock(new BlockPos(50, y, 6), Blocks.STONE.defaultBlockState(), 3);
        fire(Weapons.BURKOV, 50, 0);
        // A stuck round's block position is inside the stone column.
        assertTrue(shots(50).stream().anyMatch(s -> s.isStuck() && level.getBlockState(s.blockPosition()).is(Blocks.STONE)), "stuck in stone");
    }

    @Test
    void magazineRunsEmptyThenReloads() {
        ItemStack gun = new ItemStack(ModItems.guns.get(Weapons.BURKOV.id()));
        // Setting damage to magazine − 1 leaves exactly one round.
        gun.setDamageValue(Weapons.BURKOV.magazine() - 1);
        p.setItemInHand(MAIN_HAND, gun);
        p.setPos(60.5, 64, 0.5);
        p.gameMode.useItem(p, level, gun, MAIN_HAND);
        game.tick(Weapons.BURKOV.aimTicks() + 1);
        assertEquals(1, shots(60).size(), "last round fired");
        // The gun stays in hand when its damage reaches the full magazine value.
        assertFalse(gun.isEmpty(), "gun kept when empty");
        assertEquals(Weapons.BURKOV.magazine(), gun.getDamageValue(), "empty");
        // Waiting out the weapon's cooldown lets the next use go through.
        game.tick(Weapons.BURKOV.cooldown());
        // Using the empty gun reloads it instead of firing, and the reload starts a cooldown.
        p.gameMode.useItem(p, level, gun, MAIN_HAND);
        game.tick(2);
        assertEquals(0, gun.getDamageValue(), "reloaded");
        assertTrue(p.getCooldowns().isOnCooldown(gun), "reload takes time");
    }
}
