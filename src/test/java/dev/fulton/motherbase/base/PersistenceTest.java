/*
 * Fills every kind of saved record the mod keeps for one player: a recruited soldier, recovery and
 * transport entries, the return point left by a visit, a cargo crate, a kept structure in the
 * yard, and two deployed records. It then halts the server and opens a new MinecraftServer on the
 * same folder. What is read back is compared field by field with values held in local variables
 * from before the halt.
 */
package dev.fulton.motherbase.base;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.*;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class PersistenceTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception { game = Launcher.start("fabric", false, dir); }

    @Test void recordsReadBackAfterARestart() {
        MinecraftServer server = game.server;
        var p = game.player;
        Villager v = EntityTypes.VILLAGER.create(server.overworld(), EntitySpawnReason.EVENT);
        v.setPos(p.getX() + 2, p.getY(), p.getZ());
        server.overworld().addFreshEntity(v);
        TranqSleep.hit(v, Vec3.ZERO);
        BalloonLift.recruit(p, v);
        // The yaw is set before the visit so that the stored return point can be checked for 33
        // after the restart.
        p.setYRot(33);
        game.command(p, "/fulton visit");
        RosterData roster = Roster.get(server);
        Soldier s = roster.byId(v.getUUID());
        // The recovery entry is keyed by the soldier id and the transport entry by the player id;
        // after the restart, the soldier's transport flag is expected to be true.
        roster.recovery.put(s.id.toString(), 4321L);
        roster.transports.put(p.getUUID().toString(), s.id.toString());
        CompoundTag data = new CompoundTag();
        data.putInt("n", 7);
        var crate = CargoStorage.add(server, p.getUUID(), "Crate", "item", data);
        // computeIfAbsent returns the existing yard data or creates it, and setDirty below marks
        // it so the halt writes it out.
        var yard = MotherBase.level(server).getDataStorage().computeIfAbsent(StructureYard.YardData.TYPE);
        yard.structures.add(new StructureYard.Kept(UUID.randomUUID(), p.getUUID(), "Hut", 9, 3, 2, 4, 151, 135, 176));
        yard.setDirty();
        var hut = DeployedRecords.Entry.structure(p.getUUID(), "minecraft:overworld", "Hut", 1, 64, 2, 3, 2, 4, 151, 135, 176);
        var box = DeployedRecords.Entry.cargo("block", p.getUUID(), "minecraft:overworld", "Stone", 5, 64, 6, 1, 1, 1, "minecraft:stone", "");
        DeployedRecords.add(server, hut);
        DeployedRecords.add(server, box);
        server.halt(false);

        // Only the Mother Base dimension is created on the new server before reading, and the yard
        // is looked up in that level.
        MinecraftServer again = new MinecraftServer(dir, dir.resolve("world"));
        again.createLevel(MotherBase.DIMENSION, 0, 256);
        RosterData r = Roster.get(again);
        // roster.nextNumber is read from the first server's object, so it holds the value from
        // before the halt.
        assertTrue(r.built && r.layout == 8 && r.feetY == 135 && r.nextNumber == roster.nextNumber, "base state");
        Soldier t = r.byId(s.id);
        assertEquals(List.of(s.owner, s.codename, s.status, s.typeId, s.category, s.nbt, s.dimension, s.x, s.health),
                List.of(t.owner, t.codename, t.status, t.typeId, t.category, t.nbt, t.dimension, t.x, t.health), "soldier");
        assertTrue(t.transport && r.recovery.get(s.id.toString()) == 4321L, "transport, recovery");
        // takeReturn hands back the anchor stored by the visit: the overworld the player left and
        // the yaw of 33 set above.
        RosterData.Anchor back = r.takeReturn(p.getUUID());
        assertEquals(List.of("minecraft:overworld", 33f), List.of(back.dimension, back.yaw), "return point");
        var c = CargoStorage.find(again, p.getUUID(), crate.id);
        assertEquals(List.of("Crate", "item", data), List.of(c.name, c.kind, c.data), "crate");
        var k = StructureYard.find(again, p.getUUID(), yard.structures.getFirst().id);
        assertEquals(List.of("Hut", 9, 3, 2, 4, 151, 135, 176), List.of(k.name, k.blocks, k.width, k.height, k.depth, k.x, k.y, k.z), "yard");
        // The deployed records must come back equal and in insertion order, hut then box, because
        // List equality depends on order.
        assertEquals(List.of(hut, box), DeployedRecords.takeAll(again, p.getUUID()), "deployed records");
    }
}
