// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /**
     * Keyed by Item here, while Minecraft keys cooldowns by the stack's cooldown group, which
     * several items can share.
     */
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0f) > 0.0f;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] span = cooldowns.get(stack.getItem());
        if (span == null) return 0.0f;
        float total = span[1] - span[0];
        float left = span[1] - (tickCount + partialTick);
        return total <= 0.0f ? 0.0f : Math.clamp(left / total, 0.0f, 1.0f);
    }

    public void addCooldown(ItemStack stack, int ticks) {
        cooldowns.put(stack.getItem(), new int[] {tickCount, tickCount + ticks});
    }

    public void removeCooldown(ItemStack stack) {
        cooldowns.remove(stack.getItem());
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(span -> span[1] <= tickCount);
    }
}
