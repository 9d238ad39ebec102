// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a player's use-item actions on the server.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Use in the air: the held stack's use(). */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.use(level, player, hand);
    }

    /** Asked first when a player uses a block (mods hook here); the first non-PASS wins. */
    public static final java.util.List<UseBlockHook> USE_BLOCK = new java.util.concurrent.CopyOnWriteArrayList<>();

    public interface UseBlockHook {
        InteractionResult use(ServerPlayer player, Level level, InteractionHand hand, BlockHitResult hit);
    }

    /** Use on a block: the use-block hooks, then the held stack's useOn(), then use() when that passes. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        for (UseBlockHook hook : USE_BLOCK) {
            InteractionResult asked = hook.use(player, level, hand, hit);
            if (asked != InteractionResult.PASS) return asked;
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        return result == InteractionResult.PASS ? stack.use(level, player, hand) : result;
    }
}
