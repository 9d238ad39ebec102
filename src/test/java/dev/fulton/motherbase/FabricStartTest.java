/*
 * Starts the game through the Fabric entry and checks each piece the start must wire up. These are
 * the config file, the counts of fulton entries in the item, entity type and sound registries, and
 * the creative tab. Every payload class in Packets must be registered in its direction. The
 * server-started, tick, join, command, entity-load and use-entity listeners are each checked by
 * provoking their event and looking for the effect.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.fulton.motherbase.net.Packets;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** W1: the Fabric start, from fabric.mod.json, reaches its registries, payloads, commands and listeners. */
class FabricStartTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", false, dir);
    }

    /**
     * Counts only keys in the fulton namespace, so entries from the game or other mods do not
     * affect the totals.
     */
    static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("fulton")).count();
    }

    @Test
    void fabricStartWiresEverything() throws Exception {
        assertTrue(Files.isRegularFile(dir.resolve("config/fulton.json")), "config written to the loader's config dir");
        // 32 items, 6 entity types and 9 sounds are the mod's full counts, so any added
        // registration changes these numbers.
        assertEquals(32, ours(BuiltInRegistries.ITEM), "items");
        assertEquals(6, ours(BuiltInRegistries.ENTITY_TYPE), "entity types");
        assertEquals(9, ours(BuiltInRegistries.SOUND_EVENT), "sounds");
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("fulton", "main")), "tab");
        int payloads = 0;
        // Each nested class of Packets that implements CustomPacketPayload counts as a payload,
        // and its static TYPE field supplies the id.
        for (Class<?> c : Packets.class.getDeclaredClasses()) {
            if (!CustomPacketPayload.class.isAssignableFrom(c)) continue;
            Identifier id = ((CustomPacketPayload.Type<?>) c.getField("TYPE").get(null)).id();
            // The direction is taken from the class name: names ending in S2C belong in the
            // clientbound registry, all others in the serverbound one.
            var registry = c.getSimpleName().endsWith("S2C") ? PayloadTypeRegistry.clientboundPlay() : PayloadTypeRegistry.serverboundPlay();
            assertTrue(registry.has(id), c.getSimpleName() + " registered in its direction");
            payloads++;
        }
        // Adding or removing a payload class in Packets changes this count of 14.
        assertEquals(14, payloads, "payload types");

        // started: the recipe pack and Mother Base; tick and join: the team after a second
        assertTrue(Files.isDirectory(dir.resolve("world/datapacks/fulton_config")), "server-started listener ran");
        assertNotNull(MotherBase.level(game.server), "Mother Base level");
        int before = FultonMod.ticks;
        // 25 ticks is a little over one second at 20 ticks per second, which gives the join
        // listener time to assign the team. The mod's tick counter must rise by exactly 25.
        game.tick(25);
        assertEquals(before + 25, FultonMod.ticks, "tick listener");
        assertNotNull(game.player.getTeam(), "join listener put the player on a team");
        assertEquals("Diamond Dogs", game.player.getTeam().getDisplayName().getString(), "team name");

        assertTrue(game.command(game.player, "/fulton roster") > 0, "/fulton roster runs");

        // entity load: a stale warehouse display is scrubbed; use entity: a crate display answers the click
        var level = game.server.overworld();
        Entity stale = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.COMMAND);
        stale.addTag("fulton_warehouse");
        level.addFreshEntity(stale);
        // The display is removed as soon as it is added, because its fulton_warehouse tag marks it
        // as stale.
        assertTrue(stale.isRemoved(), "entity-load listener scrubbed the stale display");
        Entity frame = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        frame.addTag("fulton_warehouse");
        // The crate tag carries a random UUID that belongs to no one in this game, so the click is
        // answered with the another commander overlay.
        frame.addTag("fulton_crate:" + java.util.UUID.randomUUID());
        frame.setPos(game.player.position());
        game.player.interactOn(frame, InteractionHand.MAIN_HAND, frame.position());
        assertTrue(game.player.overlayMessages.stream().map(Component::getString).anyMatch(s -> s.contains("another commander")),
                "use-entity listener answered: " + game.player.overlayMessages);
    }
}
