package dev.fulton.motherbase.item;

import dev.fulton.motherbase.ClientBridge;
import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.net.Packets;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The iDroid tablet.
 *
 * <ul>
 *   <li><b>Use in the air:</b> the server sends the roster with {@code open=true}, and the
 *       client opens the deploy screen on it.</li>
 *   <li><b>Use on a block:</b> the client asks, through {@link ClientBridge#hooks}, for the
 *       entries marked on the deploy screen to be dropped on top of that block.</li>
 * </ul>
 */
public final class DeployTabletItem extends Item {
    public DeployTabletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only swings; the screen opens when the roster arrives.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        Packets.sendRoster(serverPlayer, true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // The drop point is the space on top of the clicked block: soldiers land with their feet
        // at its y, and structures build up from it.
        BlockPos target = context.getClickedPos().above();
        if (player.level().isClientSide()) {
            // Only the client knows which entries are marked; its hook sends them with the point.
            ClientBridge.hooks.requestDeploy(target);
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) play(serverPlayer, ModSounds.IDROID_SELECT);
        return InteractionResult.SUCCESS;
    }

    private static void play(ServerPlayer player, SoundEvent sound) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, 0.6F, 1.0F);
    }
}
