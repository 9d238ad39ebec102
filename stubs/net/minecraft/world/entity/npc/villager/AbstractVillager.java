// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.AbstractVillager: a trader with offers and one trading player.
package net.minecraft.world.entity.npc.villager;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Merchant {
    private static int nextContainerId = 1;
    private Player tradingPlayer;
    protected MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override
    public Player getTradingPlayer() { return tradingPlayer; }

    @Override
    public void setTradingPlayer(Player player) { this.tradingPlayer = player; }

    public boolean isTrading() { return tradingPlayer != null; }

    @Override
    public MerchantOffers getOffers() { return offers; }

    @Override
    public boolean stillValid(Player player) {
        return getTradingPlayer() == player && isAlive() && player.distanceToSqr(this) <= 8.0 * 8.0;
    }

    /** Opens a merchant menu on the player, showing this trader's offers. */
    public void openTradingScreen(Player player, Component title, int level) {
        if (getOffers().isEmpty()) return;
        player.containerMenu = new MerchantMenu(nextContainerId++, player.getInventory(), this);
    }
}
