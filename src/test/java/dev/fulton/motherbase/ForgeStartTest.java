/*
 * Starts the game through the Forge entry with a client and repeats the Fabric start checks. These
 * cover config, registry counts, the tab, the recipe pack, and the tick, login, command,
 * entity-join and interact listeners. It also requires exactly two client frame listeners. The
 * fulton:play channel must carry a roster packet to the client, which opens the deploy screen, and
 * a client action back to the server.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import dev.fulton.motherbase.client.DeployScreen;
import dev.fulton.motherbase.client.FultonClient;
import dev.fulton.motherbase.forge.FultonForge;
import dev.fulton.motherbase.net.Packets;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** W2: the Forge start, from its @Mod class, through RegisterEvent, the event buses and the fulton:play channel. */
@Tag("forge")
class ForgeStartTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // true also starts a client, which the frame listener count and the screen check depend
        // on.
        game = Launcher.start("forge", true, dir);
    }

    static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("fulton")).count();
    }

    @Test
    void forgeStartWiresEverything() {
        assertTrue(Files.isRegularFile(dir.resolve("config/fulton.json")), "config written to the loader's config dir");
        assertEquals(32, ours(BuiltInRegistries.ITEM), "items");
        assertEquals(6, ours(BuiltInRegistries.ENTITY_TYPE), "entity types");
        assertEquals(9, ours(BuiltInRegistries.SOUND_EVENT), "sounds");
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("fulton", "main")), "tab");
        assertTrue(Files.isDirectory(dir.resolve("world/datapacks/fulton_config")), "server-started listener ran");
        // One frame listener comes from each of the two client mods, so a third would mean one
        // mod's drawing was built twice.
        assertEquals(2, game.client.frameListeners.size(), "each mod built once: the ragdoll mod's and CarryOn's drawing");

        int before = FultonMod.ticks;
        game.tick(25);
        assertEquals(before + 25, FultonMod.ticks, "tick listener");
        // A missing team maps to null, so the assertion fails with its message instead of a
        // NullPointerException.
        assertEquals("Diamond Dogs", game.player.getTeam() == null ? null : game.player.getTeam().getDisplayName().getString(),
                "login listener put the player on the team");
        assertTrue(game.command(game.player, "/fulton roster") > 0, "/fulton roster runs");

        var level = game.server.overworld();
        Entity stale = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.COMMAND);
        // The stale tag here is fulton_cargo, where the Fabric test uses fulton_warehouse.
        stale.addTag("fulton_cargo");
        level.addFreshEntity(stale);
        assertTrue(stale.isRemoved(), "join-level listener scrubbed the stale cargo display");
        Entity frame = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        frame.addTag("fulton_warehouse");
        frame.addTag("fulton_crate:" + UUID.randomUUID());
        game.player.interactOn(frame, InteractionHand.MAIN_HAND, frame.position());
        assertTrue(game.player.overlayMessages.stream().map(Component::getString).anyMatch(s -> s.contains("another commander")),
                "interact listener answered: " + game.player.overlayMessages);

        // the channel, both ways: Net -> client handler, ClientNet -> server handler
        assertEquals(Identifier.fromNamespaceAndPath("fulton", "play"), FultonForge.channel.name(), "channel name");
        Packets.sendRoster(game.player, true);
        // One tick is enough for the roster packet to cross the channel and for the client to open
        // the DeployScreen.
        game.tick();
        assertInstanceOf(DeployScreen.class, game.client.gui.screen(), "roster reached the client and opened the tablet");
        // recall with nothing deployed makes the server reply Nothing deployed, which shows the
        // action crossed back to the server.
        FultonClient.action("recall");
        game.tick();
        assertTrue(game.player.systemMessages.stream().map(Component::getString).anyMatch(s -> s.contains("Nothing deployed")),
                "action reached the server: " + game.player.systemMessages);
    }
}
