// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: an open menu with an id and a validity check.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
    }
}
