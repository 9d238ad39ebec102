// Stand-in for Minecraft's net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState: a GUI element's screen box and scale.
package net.minecraft.client.gui.render.state.pip;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();
}
