// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry: builds a picture-in-picture renderer and hands it to the client's GUI.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

public final class SpecialGuiElementRegistry {
    private SpecialGuiElementRegistry() {
    }

    public static void register(Factory factory) {
        Minecraft client = Minecraft.getInstance();
        client.registerPictureInPicture(factory.createSpecialRenderer(new Context()));
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> createSpecialRenderer(Context context);
    }

    public record Context() {
    }
}
