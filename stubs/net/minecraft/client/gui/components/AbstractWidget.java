// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a placed, clickable GUI element with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Component getMessage() {
        return message;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * This stub draws a flat box and the message itself, with no hover or focus look, whereas
     * Minecraft's widget hands its drawing to each subclass.
     */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, active ? 0xFF404040 : 0xFF202020);
        if (message != null) graphics.drawString(null, message, x + 4, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
