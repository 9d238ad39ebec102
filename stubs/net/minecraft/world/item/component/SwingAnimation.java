// Stand-in for Minecraft's net.minecraft.world.item.component.SwingAnimation: how an arm swing looks.
package net.minecraft.world.item.component;

public record SwingAnimation() {
    public static final SwingAnimation DEFAULT = new SwingAnimation();
}
