// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.AbstractVillager: a trader with offers and one trading player.
package net.minecraft.world.entity.npc.villager;

import java.util.OptionalInt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractVillager extends AgeableMob implements Merchant {
    private static int nextContainerId = 1;
    /**
     * Offers keep only their buy and sell stacks here; Minecraft's offer codec also saves a second
     * cost, uses and experience.
     */
    private static final Codec<MerchantOffer> OFFER = RecordCodecBuilder.create(i -> i.group(
            ItemStack.CODEC.fieldOf("buy").forGetter(MerchantOffer::cost),
            ItemStack.CODEC.fieldOf("sell").forGetter(MerchantOffer::result)).apply(i, MerchantOffer::new));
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

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        if (!offers.isEmpty()) out.store("Offers", OFFER.listOf(), offers);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        in.read("Offers", OFFER.listOf()).ifPresent(offers::addAll);
    }

    /** Opens a merchant menu on the player, showing this trader's offers. */
    public void openTradingScreen(Player player, Component title, int level) {
        if (getOffers().isEmpty()) return;
        // Sets the menu directly and sends no offers, unlike Minecraft, which opens it through
        // openMenu and sends the offers to the client.
        player.containerMenu = new MerchantMenu(nextContainerId++, player.getInventory(), this);
    }
}
