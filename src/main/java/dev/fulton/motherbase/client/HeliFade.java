/*
 * Draws a black full-screen overlay whose opacity comes from the public darkness field, clamped to
 * 0..1.
 */
package dev.fulton.motherbase.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/** Full-screen fade to black, drawn with the current darkness as opacity. */
public final class HeliFade {
    public static float darkness;
    private HeliFade() {}

    public static void draw(GuiGraphicsExtractor graphics) {
        float d = Mth.clamp(darkness, 0f, 1f);
        if (d < 0.02f) {
            return;
        }
        // Alpha fills the top byte over black RGB: darkness 0.5 gives 127, so the color is
        // 0x7F000000.
        int alpha = (int) (d * 255.0f);
        int pixel = alpha << 24;
        graphics.nextStratum();
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), pixel);
    }
}
