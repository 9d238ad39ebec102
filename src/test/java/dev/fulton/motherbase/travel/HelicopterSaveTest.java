/*
 * Checks that a helicopter survives the tag save and load used when its chunk unloads and reloads.
 * reload saves the craft, removes it as unloaded, ticks, optionally overwrites the Owner string in
 * the tag, then rebuilds the entity from the tag and adds it to the same level. The test covers a
 * craft caught mid-descent, a parked craft, and an owner string that does not parse.
 */
package dev.fulton.motherbase.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.net.Packets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class HelicopterSaveTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", false, dir);
    }

    /** Saved with its chunk, then read back when the chunk loads again. */
    static Helicopter reload(Helicopter heli, String owner) {
        ServerLevel level = (ServerLevel) heli.level();
        TagValueOutput out = TagValueOutput.createWithContext(new ProblemReporter.Collector(), level.registryAccess());
        assertTrue(heli.save(out), "saved");
        // Removed first because the tag keeps the entity's UUID, and a level refuses an entity
        // whose UUID is already present, which would fail the addFreshEntity assertion.
        heli.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        game.tick();
        CompoundTag tag = out.buildResult();
        // Lets a caller plant any Owner string in the saved tag, as the last check does with one
        // that is not a UUID.
        if (owner != null) tag.putString("Owner", owner);
        Entity loaded = EntityType.loadEntityRecursive(TagValueInput.create(new ProblemReporter.Collector(),
                level.registryAccess(), tag), level, EntitySpawnReason.LOAD, e -> e);
        assertTrue(level.addFreshEntity(loaded), "loaded back");
        return (Helicopter) loaded;
    }

    @Test
    void savedHelicopterLoadsBack() {
        game.player.snapTo(0.5, 64, 0.5, 0, 0);
        Packets.action(game.player, "visit");
        // 50 ticks is well short of the roughly 110 a descent takes in the taxi tests, so the
        // craft is still inbound.
        game.tick(50);
        Helicopter inbound = game.player.level().getEntitiesOfClass(Helicopter.class,
                game.player.getBoundingBox().inflate(80, 110, 80), h -> true).getFirst();
        assertEquals(Helicopter.INBOUND, inbound.phase());
        // A nonzero lift makes the later check meaningful: reload must reset it to 0.
        inbound.setLift(7);
        Helicopter back = reload(inbound, null);
        assertEquals(Helicopter.WAIT, back.phase(), "a craft saved mid-descent waits");
        assertEquals(new Vec3(0.5, 64, 11.5), back.position(), "at its landing point");
        assertEquals(game.player.getUUID(), back.owner());
        assertEquals(0, back.lift(), "wait countdown restarts");
        assertTrue(back.hasLanding());
        // 400 ticks, the same wait the taxi tests show, brings the reloaded craft to LEAVE without
        // any player action.
        game.tick(400);
        assertEquals(Helicopter.LEAVE, back.phase(), "still leaves by itself");

        Helicopter parked = new Helicopter(game.player.level());
        parked.place(20.5, 64, 20.5, 180, game.player.getUUID(), Helicopter.PARK);
        game.player.level().addFreshEntity(parked);
        Helicopter parkedBack = reload(parked, null);
        assertEquals(Helicopter.PARK, parkedBack.phase(), "a parked craft stays parked");
        assertEquals(new Vec3(20.5, 64, 20.5), parkedBack.position());
        assertEquals(new UUID(0, 0), reload(parkedBack, "not-a-uuid").owner(), "a bad owner reads as nobody");
    }
}
