// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback: called after the game draws its HUD.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(event -> (graphics, delta) -> {
        for (HudRenderCallback listener : event.listeners()) listener.onHudRender(graphics, delta);
    });

    void onHudRender(GuiGraphicsExtractor graphics, DeltaTracker delta);
}
