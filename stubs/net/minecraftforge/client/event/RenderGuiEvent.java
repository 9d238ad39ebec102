// Stand-in for Forge's net.minecraftforge.client.event.RenderGuiEvent: Post is fired after the game draws its HUD.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class RenderGuiEvent {
    private final GuiGraphicsExtractor guiGraphics;

    protected RenderGuiEvent(GuiGraphicsExtractor guiGraphics) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return guiGraphics;
    }

    public static final class Post extends RenderGuiEvent {
        public static final EventBus<Post> BUS = EventBus.create(Post.class);

        public Post(GuiGraphicsExtractor guiGraphics) {
            super(guiGraphics);
        }
    }
}
