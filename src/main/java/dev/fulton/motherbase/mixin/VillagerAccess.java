/*
 * Casting a Villager to this invoker interface lets other code call its startTrading to open
 * trading with a player.
 */
package dev.fulton.motherbase.mixin;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Villager.class)
public interface VillagerAccess {
    @Invoker("startTrading")
    void fulton$startTrading(Player player);
}
