package dev.fulton.motherbase.tablet;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.client.DeployScreen;
import dev.fulton.motherbase.item.ModItems;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Launcher;

/** The player's steps on the tablet that the deploy tests share. */
final class Tablet {
    private Tablet() {}

    /** Puts the tablet in the player's hand and uses it in the air; the roster it brings opens the deploy screen. */
    static DeployScreen open(Launcher game) {
        ServerPlayer p = game.player;
        ItemStack tablet = new ItemStack(ModItems.deployTablet);
        p.setItemInHand(InteractionHand.MAIN_HAND, tablet);
        p.gameMode.useItem(p, p.level(), tablet, InteractionHand.MAIN_HAND);
        game.tick();
        return assertInstanceOf(DeployScreen.class, game.client.gui.screen(), "tablet opens");
    }

    static Button button(DeployScreen screen, String prefix) {
        for (AbstractWidget w : screen.children()) {
            if (w instanceof Button b && b.getMessage().getString().startsWith(prefix)) return b;
        }
        return fail("no button " + prefix);
    }

    static boolean said(Launcher game, String text) {
        return game.player.systemMessages.stream().anyMatch(m -> m.getString().equals(text));
    }
}
