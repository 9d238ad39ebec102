// Stand-in for Minecraft's net.minecraft.world.Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default boolean stillValid(Player player) {
        return true;
    }

    void clearContent();
}
