// Stand-in for Minecraft's net.minecraft.client.gui.Gui: holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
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
