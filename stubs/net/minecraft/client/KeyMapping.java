// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key whose held state tests/launcher set.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name) {
        this.name = name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }
}
