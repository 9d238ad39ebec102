// Stand-in for Minecraft's net.minecraft.client.gui.Gui: holds the open screen; draws the HUD through its hooks.
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    /** Stand-in hook: drawn after the HUD each frame (the launcher hands it to the loader's HUD event). */
    public static final List<BiConsumer<GuiGraphicsExtractor, DeltaTracker>> HUD = new CopyOnWriteArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The in-game HUD: the game draws none of its own here, then the hooks draw over it. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (BiConsumer<GuiGraphicsExtractor, DeltaTracker> hook : HUD) hook.accept(graphics, delta);
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the current screen (removed) and opens the new one (init with the window size). */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        this.screen = null;
        if (old != null && old != next) old.removed();
        this.screen = next;
        if (next != null) next.init(minecraft.guiWidth(), minecraft.guiHeight());
    }
}
