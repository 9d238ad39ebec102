/*
 * Runs a game with a client and checks the mod's network wiring in both directions for the loader
 * that loader() returns; the Forge subclass overrides it to repeat the same tests. The first test
 * makes tranquilized zombies, finds their client ragdolls by source UUID, sends each
 * server-to-client payload and checks its visible result on ragdolls, screen and HUD. The second
 * test sends client-to-server payloads through ClientNet and checks the chat replies, the codec
 * screen's text, and that grab and carry act on sleepers. The fields are per instance, which the
 * PER_CLASS lifecycle allows together with a non-static BeforeAll.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;
import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;
import dev.fulton.motherbase.ClientBridge;
import dev.fulton.motherbase.extract.RagdollRig;
import dev.fulton.motherbase.extract.Ragdolls;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;
import tschipp.carryon.common.carry.CarryOnDataManager;

/** C1 on Fabric: every clientbound payload reaches its handler; ClientNet reaches the server's receivers. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClientWiringTest {
    @TempDir static Path dir;
    Launcher game;
    ServerPlayer p;

    /**
     * Overridden by the Forge subclass and read once in start, so every test below runs on both
     * loaders.
     */
    String loader() {
        return "fabric";
    }

    @BeforeAll
    void start() throws Exception {
        // Passes true where the other tests pass false; the tests here rely on game.client for
        // screens and the HUD.
        game = Launcher.start(loader(), true, dir);
        p = game.player;
    }

    /** A tranquilized zombie at an offset from the player; its ragdoll shows on the client. */
    LivingEntity sleeper(int dx, int dz) {
        // The zombie stands on the block offset from the player's block, centred at half-block x
        // and z, and is tranquilized at once.
        var zombie = EntityTypes.ZOMBIE.create(p.level(), EntitySpawnReason.COMMAND);
        BlockPos at = p.blockPosition().offset(dx, 0, dz);
        zombie.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        p.level().addFreshEntity(zombie);
        TranqSleep.hit(zombie, Vec3.ZERO);
        return zombie;
    }

    ClientMobRagdoll body(LivingEntity mob) {
        // Two ticks let the ragdoll reach the client. The cast goes through Object, so it is
        // checked only at run time against SarosBodyAccess, which supplies the source UUID matched
        // against the mob.
        game.tick(2);
        return ClientRagdollManager.get().ragdolls().stream()
                .filter(r -> mob.getUUID().equals(((SarosBodyAccess) (Object) r).fulton$sourceUuid()))
                .findFirst().orElseThrow(() -> new AssertionError("no client ragdoll for " + mob));
    }

    @Test
    void clientboundPayloadsReachTheirHandlers() {
        // Four sleepers, three blocks out on the four sides, one each for the pin, clear, taken
        // and rig checks.
        LivingEntity darted = sleeper(3, 0), cleared = sleeper(-3, 0), taken = sleeper(0, 3), rigged = sleeper(0, -3);
        Ragdolls.attach(rigged, Vec3.ZERO);
        ClientMobRagdoll dartedBody = body(darted), clearedBody = body(cleared), takenBody = body(taken);
        // The rig entity is searched within four blocks of the rigged zombie; a node count above
        // zero shows the ragdoll_pose payload reached it.
        RagdollRig rig = p.level().getEntitiesOfClass(RagdollRig.class, rigged.getBoundingBox().inflate(4), r -> true).getFirst();
        assertTrue(rig.nodeCount() > 0, "ragdoll_pose applied to the rig");

        // The dart pin is placed one block above the zombie's feet and points straight down, using
        // the syringe kind and an empty last argument.
        Net.send(p, new Packets.DartPinS2C(darted.getUUID(), (float) darted.getX(), (float) darted.getY() + 1,
                (float) darted.getZ(), 0, -1, 0, Packets.DartPinS2C.SYRINGE, ""));
        Net.send(p, new Packets.RagdollClearS2C(cleared.getId()));
        Net.send(p, new Packets.RagdollTakenS2C(taken.getUUID()));
        Net.send(p, new Packets.CutsceneS2C(0.5f));
        Packets.sendRoster(p, true);
        // One tick delivers all five payloads before the checks.
        game.tick();

        SubmitNodeCollector drawn = new SubmitNodeCollector();
        // Drawing the darted ragdoll into a fresh collector shows whether the syringe texture is
        // among its submissions.
        dartedBody.submit(drawn, new PoseStack(), 0, 0, 0, 1f);
        assertTrue(drawn.submissions().stream().anyMatch(s -> s.renderType.texture() != null
                && s.renderType.texture().getPath().contains("syringe")), "dart_pin: the syringe is drawn on the ragdoll");
        assertTrue(clearedBody.isRemoved(), "ragdoll_clear removes the body");
        assertTrue(takenBody.isRemoved(), "ragdoll_taken removes the body");
        assertFalse(dartedBody.isRemoved(), "other bodies stay");
        assertInstanceOf(DeployScreen.class, game.client.gui.screen(), "roster opens the iDroid");
        GuiGraphicsExtractor gui = game.client.renderGui(0, 0);
        // The fill must cover the whole GUI, from the origin to its width and height, in the
        // colour the message calls half black.
        assertTrue(gui.fills.stream().anyMatch(f -> f.color() == 0x7F000000 && f.x0() == 0 && f.y0() == 0
                && f.x1() == gui.guiWidth() && f.y1() == gui.guiHeight()), "cutscene: the HUD fades to half black");
        // A zero cutscene value must remove that fill by the next tick; the screen is then closed
        // so it does not carry into the other test.
        Net.send(p, new Packets.CutsceneS2C(0f));
        game.tick();
        assertTrue(game.client.renderGui(0, 0).fills.stream().noneMatch(f -> f.color() == 0x7F000000), "fade lifted");
        game.client.setScreen(null);
    }

    boolean told(Runnable send, String text) {
        // Messages are cleared first so that a reply to an earlier send cannot satisfy this check;
        // two ticks allow the round trip to the server and back.
        p.systemMessages.clear();
        send.run();
        game.tick(2);
        return p.systemMessages.stream().map(Component::getString).anyMatch(m -> m.contains(text));
    }

    @Test
    void clientNetReachesTheServerReceivers() {
        // A random UUID matches no record, so transport and the codec call are refused; the rename
        // sends a blank name, which gets the empty-name reply.
        UUID stranger = UUID.randomUUID();
        assertTrue(told(() -> ClientNet.send(new Packets.ActionC2S("recall")), "Nothing deployed"), "action");
        assertTrue(told(() -> ClientNet.send(new Packets.RenameC2S("staff", stranger, " ")), "Type a name first."), "rename");
        assertTrue(told(() -> ClientNet.send(new Packets.TransportC2S(stranger)), "That record is not yours."), "transport");
        // The selection is emptied so the deploy request has nothing marked and gets the hint.
        DeployScreen.selected.clear();
        assertTrue(told(() -> ClientBridge.hooks.requestDeploy(p.blockPosition()), "Mark soldiers or storage"), "deploy");

        // Opening a codec screen for the unknown UUID makes a call, and its reply must appear in
        // the text the GUI draws two ticks later.
        game.client.setScreen(new CodecScreen(stranger, "Nobody", null));
        game.tick(2);
        assertTrue(game.client.renderGui(0, 0).texts.stream().anyMatch(t -> t.text().contains("That record is not yours.")),
                "call reaches TraderCall and its reply the codec");
        game.client.setScreen(null);

        LivingEntity grabbed = sleeper(2, 2), carried = sleeper(-2, 2);
        Vec3 to = p.position().add(1, 0, 1);
        ClientNet.send(new Packets.RagdollGrabC2S(grabbed.getId(), to.x, to.y, to.z));
        game.tick(2);
        // The grab must set the sleeper's position to exactly the point sent, one block out on x
        // and z from the player.
        assertEquals(to, grabbed.position(), "ragdoll_grab moves the sleeper to the point");
        // Sneaking is held only for the carry packet and one tick; afterwards the sleeper must be
        // removed from the world and the player's carry data must report carrying.
        p.setShiftKeyDown(true);
        ClientNet.send(new Packets.RagdollCarryC2S(carried.getId(), to.x, to.y, to.z));
        game.tick();
        p.setShiftKeyDown(false);
        assertTrue(carried.isRemoved() && CarryOnDataManager.getCarryData(p).isCarrying(),
                "ragdoll_carry: the player carries the sleeper");
    }
}
