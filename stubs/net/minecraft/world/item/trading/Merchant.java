// Stand-in for Minecraft's net.minecraft.world.item.trading.Merchant: something a player trades with.
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

public interface Merchant {
    Player getTradingPlayer();

    void setTradingPlayer(Player player);

    MerchantOffers getOffers();

    boolean stillValid(Player player);
}
