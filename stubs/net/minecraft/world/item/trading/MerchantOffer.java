// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer: one trade, a cost for a result.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public record MerchantOffer(ItemStack cost, ItemStack result) {
}
