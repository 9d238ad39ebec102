/*
 * Renders frames on a shared Fabric client and inspects the submitted geometry by render-type
 * name. The drawn, count and body helpers filter a frame's flushed submissions by a substring of
 * the render type, sum their vertex counts, or take one helicopter skin submission with vertices
 * made relative to its origin. The entity test fires a dart and a bullet and places a flying
 * helicopter, a waiting helicopter and a wormhole. It then checks vertex totals and, triangle by
 * triangle against the model file, door and rotor movement. The item test checks that each custom
 * item model draws its mesh and that the pistol slide and glue gun trigger move during use and
 * come back.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;
import dev.fulton.motherbase.extract.*;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.travel.Helicopter;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.*;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** C2 entity renderers, C3 item renderers. */
class RenderersTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
    }

    static List<Submission> drawn(SubmitNodeCollector frame, String type) {
        // Matches on a substring of the render type's text, so one texture name catches every
        // render type that uses it.
        return frame.flush().stream().filter(s -> s.renderType.toString().contains(type)).toList();
    }

    static int count(SubmitNodeCollector frame, String type) {
        return drawn(frame, type).stream().mapToInt(s -> s.vertices.size()).sum();
    }

    static void fire(ItemStack gun, Class<?> type) {
        var p = game.player;
        // Takes a snapshot of the existing entities so that only a projectile created by this shot
        // counts.
        var before = List.copyOf(p.level().getAllEntitiesList());
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        p.gameMode.useItem(p, p.level(), gun, InteractionHand.MAIN_HAND);
        // Waits up to 40 ticks for a new entity of the given class, and fails if none appears.
        for (int i = 0; i < 40; i++) {
            game.tick();
            if (p.level().getAllEntitiesList().stream().anyMatch(e -> type.isInstance(e) && !before.contains(e))) return;
        }
        fail("nothing fired");
    }

    static List<Vertex> body(SubmitNodeCollector frame, int n) {
        Submission s = drawn(frame, "entity_cutout[fulton:textures/entity/heli_skin.png").get(n);
        var o = s.origin();
        // Vertices are shifted in place to be relative to the submission origin, which removes the
        // helicopters' different placements from the comparison.
        return s.vertices.stream().peek(v -> { v.x -= o.x; v.y -= o.y; v.z -= o.z; }).toList();
    }

    static double gap(Vertex a, Vertex b) {
        return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2) + Math.pow(a.z - b.z, 2));
    }

    /** A frame with the stack in the player's hand. */
    static SubmitNodeCollector held(ItemStack stack) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return game.client.renderFrame(0f);
    }

    static String verts(ItemStack stack, String texture) {
        return drawn(held(stack), texture).getFirst().vertices.toString();
    }

    @Test
    void entityRenderersSubmitTheirGeometry() throws Exception {
        var level = game.player.level();
        fire(new ItemStack(ModItems.tranqPistol), TranqDart.class);
        fire(new ItemStack(ModItems.guns.get("burkov")), GunShot.class);
        // Entities go 20 blocks up and 40 ahead of the player, 20 blocks apart in x, so their
        // draws stay apart.
        double x = game.player.getX(), y = game.player.getY() + 20, z = game.player.getZ() + 40;
        Helicopter flying = new Helicopter(level), waiting = new Helicopter(level);
        flying.place(x, y, z, 30f, null, Helicopter.FLY);
        waiting.place(x + 20, y, z, 30f, null, Helicopter.WAIT);
        WormholePortal portal = new WormholePortal(level);
        portal.sync(x - 20, y, z, 2f);
        for (Entity e : List.of(flying, waiting, portal)) level.addFreshEntity(e);

        // Frames at partial tick 0 and 0.5 show what moves between them.
        SubmitNodeCollector a = game.client.renderFrame(0f), b = game.client.renderFrame(0.5f);
        assertFalse(drawn(a, "syringe.png").isEmpty(), "dart");
        assertTrue(count(a, "ammo_9mm.png") + count(a, "cutout[fulton:textures/entity/white.png") > 0, "9mm round");
        assertEquals(10656, count(a, "emissive[fulton:textures/entity/white.png"), "wormhole");
        assertEquals(3024, count(a, "wormhole_swirl.png"), "wormhole swirl");

        var heli = BlackfootMesh.read(game.client.getResourceManager().open(Identifier.parse("fulton:models/blackfoot.bin")));
        // Index 0 is the flying helicopter's skin and 1 the waiting one's, following submission
        // order.
        List<Vertex> fly0 = body(a, 0), fly1 = body(b, 0), wait0 = body(a, 1);
        int tri = 0;
        for (int t = 0; t < heli.triangles; t++) {
            // Triangles with colour 1 are not in the skin submission, so they are skipped and tri
            // counts only drawn triangles, each taking 8 vertices in the list.
            if (heli.color[t] == 1) continue;
            int part = heli.part[t];
            double turned = 0;
            for (int v = tri * 8; v < tri * 8 + 8; v++) {
                turned = Math.max(turned, gap(fly0.get(v), fly1.get(v)));
                // Between the flying and the waiting helicopter, parts 2 and 3 must sit 1.6 apart
                // and every other part must match within 1e-3.
                assertEquals(part == 2 || part == 3 ? 1.6 : 0, gap(fly0.get(v), wait0.get(v)), 1e-3, "door open, part " + part);
            }
            // Only parts 4 and above may move between the two partial ticks.
            assertEquals(part >= 4, turned > 1e-3, "rotor, part " + part);
            tri++;
        }
    }

    @Test
    void itemModelTypesDrawTheirMeshes() {
        assertEquals(1, drawn(held(new ItemStack(ModItems.fultonDevice)), "fulton_harness.png").size(), "fulton:mesh");
        assertEquals(1, drawn(held(new ItemStack(ModItems.guns.get("g44"))), "g44.png").size(), "fulton:gun");
        ItemStack pistol = new ItemStack(ModItems.tranqPistol), glue = new ItemStack(ModItems.clay);
        // The resting vertex lists are kept as strings to compare with after use.
        String pistolRest = verts(pistol, "tranq_pistol.png"), glueRest = verts(glue, "glue_gun.png");

        fire(pistol, TranqDart.class);
        var p = game.player;
        p.setItemInHand(InteractionHand.MAIN_HAND, glue);
        var below = p.blockPosition().below();
        // Uses the glue gun on the top face of the block under the player.
        p.gameMode.useItemOn(p, p.level(), glue, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
        game.tick(3);
        assertNotEquals(pistolRest, verts(pistol, "tranq_pistol.png"), "slide moves in the cooldown");
        assertNotEquals(glueRest, verts(glue, "glue_gun.png"), "trigger moves");
        // The glue bead must add 240 vertices under a white.png render type.
        assertEquals(240, count(held(glue), "white.png"), "glue bead");
        // After 40 more ticks the pistol's vertices must match their resting state again.
        game.tick(40);
        assertEquals(pistolRest, verts(pistol, "tranq_pistol.png"), "slide home");
    }
}
