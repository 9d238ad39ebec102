package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.extract.GunShot;
import dev.fulton.motherbase.extract.TranqDart;
import dev.fulton.motherbase.extract.WormholePortal;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.travel.Helicopter;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class RenderersTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
    }

    /** Submissions of the last frame whose texture path ends with the given name. */
    static List<Submission> drawn(SubmitNodeCollector frame, String texture) {
        return frame.flush().stream().filter(s -> s.renderType.texture() != null
                && s.renderType.texture().getPath().endsWith(texture)).toList();
    }

    <T extends Entity> T fire(ItemStack gun, Class<T> type) {
        var p = game.player;
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        p.gameMode.useItem(p, p.level(), gun, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40; i++) {
            game.tick();
            for (Entity e : p.level().getAllEntitiesList()) if (type.isInstance(e)) return type.cast(e);
        }
        return fail("nothing fired");
    }

    @Test
    void entitiesDrawTheirGeometry() {
        fire(new ItemStack(ModItems.tranqPistol), TranqDart.class);
        var frame = game.client.renderFrame(0f);
        System.out.println(frame.flush());
    }
}
