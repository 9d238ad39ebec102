// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: records GUI fills, text and picture-in-picture elements per stratum instead of drawing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public record Fill(int stratum, int x0, int y0, int x1, int y1, int color) {
    }

    public record Text(int stratum, String text, int x, int y, int color) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private int stratum;
    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<PictureInPictureRenderState> pictureInPicture = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void nextStratum() {
        stratum++;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills.add(new Fill(stratum, Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color));
    }

    /**
     * The font argument is ignored and only the string is recorded, unlike Minecraft, where the
     * font lays out and draws the glyphs.
     */
    public void drawString(Font font, String text, int x, int y, int color) {
        texts.add(new Text(stratum, text, x, y, color));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void submitPictureInPictureRenderState(PictureInPictureRenderState state) {
        pictureInPicture.add(state);
    }
}
