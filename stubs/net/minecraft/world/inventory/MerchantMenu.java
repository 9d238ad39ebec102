// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu: the trade menu, valid while its trader says so.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(containerId);
        this.trader = trader;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    /**
     * Unlike Minecraft, items left in the payment slots are not given back to the player here;
     * only the trader is released.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
    }
}
