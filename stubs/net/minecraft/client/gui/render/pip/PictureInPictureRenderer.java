// Stand-in for Minecraft's net.minecraft.client.gui.render.pip.PictureInPictureRenderer: renders a GUI element's 3D content into a recording collector.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.SubmitNodeCollector;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    protected PictureInPictureRenderer() {
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract String getTextureLabel();

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    /** Places the element's origin in its texture (centre x, getTranslateY) at its scale and renders it. */
    public void prepare(T state, SubmitNodeCollector collector, int guiScale) {
        int width = (state.x1() - state.x0()) * guiScale;
        int height = (state.y1() - state.y0()) * guiScale;
        PoseStack pose = new PoseStack();
        pose.translate(width / 2f, getTranslateY(height, guiScale), 0f);
        float scale = guiScale * state.scale();
        pose.scale(scale, scale, -scale);
        renderToTexture(state, pose, collector);
    }
}
