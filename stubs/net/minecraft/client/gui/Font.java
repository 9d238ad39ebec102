// Stand-in for Minecraft's net.minecraft.client.gui.Font: fixed-width text metrics (6 px per char, 9 px lines).
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
