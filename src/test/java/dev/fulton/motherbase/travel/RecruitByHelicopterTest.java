/*
 * Checks that a player carrying a tranquilized zombie can enroll it only through a taxi they own.
 * taxi sends a visit action for a given player, waits 111 ticks and returns that player's craft,
 * already waiting; carrySleeper spawns a zombie one block east of the player, puts it to sleep and
 * grabs it with a carry packet sent as the client while sneaking. The load is first offered to a
 * second player's taxi, which must refuse it, then to the player's own, which must enroll it at
 * Mother Base while the craft keeps waiting.
 */
package dev.fulton.motherbase.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.client.ClientNet;
import dev.fulton.motherbase.extract.CarryLoad;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

@Tag("forge")
class RecruitByHelicopterTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", true, dir);
    }

    static Helicopter taxi(ServerPlayer who) {
        Packets.action(who, "visit");
        game.tick(111);
        Helicopter heli = who.level().getEntitiesOfClass(Helicopter.class, who.getBoundingBox().inflate(20),
                h -> h.owner().equals(who.getUUID())).getFirst();
        assertEquals(Helicopter.WAIT, heli.phase(), "taxi waiting");
        return heli;
    }

    /** A sleeping zombie beside the player, picked up with a sneak grab from the client. */
    static Zombie carrySleeper() {
        ServerLevel field = game.player.level();
        Zombie zombie = EntityTypes.ZOMBIE.create(field, EntitySpawnReason.COMMAND);
        zombie.setPos(game.player.getX() + 1, 64, game.player.getZ());
        field.addFreshEntity(zombie);
        TranqSleep.hit(zombie, Vec3.ZERO);
        // Sneak is held only for the tick that handles the carry packet, then released so later
        // interactions are not made while sneaking.
        game.player.setShiftKeyDown(true);
        ClientNet.send(new Packets.RagdollCarryC2S(zombie.getId(), zombie.getX(), zombie.getY(), zombie.getZ()));
        game.tick();
        game.player.setShiftKeyDown(false);
        assertTrue(CarryLoad.holding(game.player), "carrying the sleeper");
        return zombie;
    }

    @Test
    void carriedSleeperIsEnrolledThroughOwnTaxi() {
        // A second player whose UUID is derived from its name, placed in the overworld so it can
        // own a taxi.
        ServerPlayer other = new ServerPlayer(game.server, game.server.overworld(), "Other", UUID.nameUUIDFromBytes("Other".getBytes()));
        other.snapTo(30.5, 64, 0.5, 0, 0);
        game.server.getPlayerList().placeNewPlayer(other);
        Helicopter foreign = taxi(other);

        game.player.snapTo(30.5, 64, 5.5, 0, 0);
        carrySleeper();
        game.player.interactOn(foreign, InteractionHand.MAIN_HAND, foreign.position());
        assertTrue(CarryLoad.holding(game.player), "another player's taxi refuses the load");
        // The refused attempt enrolls nobody, so the first soldier read later is this zombie.
        assertTrue(Roster.get(game.server).soldiers.isEmpty(), "nobody enrolled");

        game.player.snapTo(0.5, 64, 0.5, 0, 0);
        Helicopter own = taxi(game.player);
        // With a load in hand, using one's own taxi hands the load over instead of boarding, as
        // the vehicle check at the end confirms.
        game.player.interactOn(own, InteractionHand.MAIN_HAND, own.position());
        assertFalse(CarryLoad.holding(game.player), "load handed over");
        Soldier soldier = Roster.get(game.server).soldiers.getFirst();
        assertEquals(game.player.getUUID(), soldier.owner);
        assertEquals("base", soldier.status);
        assertEquals(soldier.codename + " is aboard.", game.player.systemMessages.getLast().getString());
        var body = Roster.find(game.server, soldier.id);
        assertNotNull(body, "body at base");
        assertSame(MotherBase.level(game.server), body.level(), "in Mother Base");
        assertEquals(Helicopter.WAIT, own.phase(), "the taxi still waits");
        assertNull(game.player.getVehicle(), "the player did not board");
    }
}
