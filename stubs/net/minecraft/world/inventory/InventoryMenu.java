// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own always-open inventory menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Player owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
