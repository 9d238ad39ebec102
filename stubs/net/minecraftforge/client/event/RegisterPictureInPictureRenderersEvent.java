// Stand-in for Forge's net.minecraftforge.client.event.RegisterPictureInPictureRenderersEvent: hands each picture-in-picture renderer to the client's GUI.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterPictureInPictureRenderersEvent {
    public static final EventBus<RegisterPictureInPictureRenderersEvent> BUS =
            EventBus.create(RegisterPictureInPictureRenderersEvent.class);

    public void register(PictureInPictureRenderer<?> renderer) {
        Minecraft.getInstance().registerPictureInPicture(renderer);
    }
}
