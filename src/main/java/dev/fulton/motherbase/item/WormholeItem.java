package dev.fulton.motherbase.item;

import dev.fulton.motherbase.extract.Wormhole;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The wormhole generator. Right-click a block inside a glue-gun mark and {@link Wormhole}
 * pulls the marked structure up to a Mother Base pad; it tells the player when there is no
 * mark, the mark is empty, or someone stands on it.
 */
public final class WormholeItem extends Item {
    public WormholeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // The client reports SUCCESS so the use counts locally; the pull runs on the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(player.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        Wormhole.open(level, serverPlayer, context.getClickedPos());
        return InteractionResult.SUCCESS;
    }
}
