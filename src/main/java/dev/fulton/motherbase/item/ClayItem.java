package dev.fulton.motherbase.item;

import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.extract.ClayMarks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The glue gun. Sneak-right-click a block for the first corner of a mark, right-click the
 * opposite corner to finish it ({@link ClayMarks}); the wormhole then takes the marked cube.
 * Each squirt starts a short cooldown, which GlueGunRenderer plays as the trigger pull.
 */
public final class ClayItem extends Item {
    /** Ticks of one squirt; the renderer's trigger and stick motion run over this cooldown. */
    private static final int COOLDOWN = 10;

    public ClayItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = context.getItemInHand();
        // Still squirting: the click is used up but nothing is marked.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        // The client reports SUCCESS so the swing shows; marks are kept on the server only.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(player.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        BlockPos pos = context.getClickedPos();
        if (player.isSecondaryUseActive()) {
            ClayMarks.firstCorner(level, serverPlayer, pos);
        } else {
            ClayMarks.secondCorner(level, serverPlayer, pos);
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.GLUE_GUN, SoundSource.PLAYERS, 0.7F, 1.0F);
        return InteractionResult.SUCCESS;
    }
}
