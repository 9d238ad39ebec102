// Stand-in for CarryOn's PickupHandler: sneak+use pickup of a block or an entity into the player's carry data.
package tschipp.carryon.common.carry;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PickupHandler {
    private PickupHandler() {
    }

    /** Blocks are not kept by this stand-in's carry data beyond the flag; the block is lifted out of the level. */
    public static boolean tryPickUpBlock(ServerPlayer player, BlockPos pos, Level level,
            BiFunction<BlockState, BlockPos, Boolean> pickupCallback) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        BlockState state = level.getBlockState(pos);
        if (carry.isCarrying() || !player.isShiftKeyDown() || state.isAir()) {
            return false;
        }
        if (pickupCallback != null && !pickupCallback.apply(state, pos)) {
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        carry.getNbt().putString("type", CarryOnData.CarryType.BLOCK.name());
        carry.setTick(player.tickCount);
        CarryOnDataManager.setCarryData(player, carry);
        return true;
    }

    public static boolean tryPickupEntity(ServerPlayer player, Entity entity, Function<Entity, Boolean> pickupCallback) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        if (carry.isCarrying() || !player.isShiftKeyDown() || entity instanceof Player || entity.isRemoved()) {
            return false;
        }
        if (pickupCallback != null && !pickupCallback.apply(entity)) {
            return false;
        }
        entity.stopRiding();
        entity.ejectPassengers();
        carry.setEntity(entity);
        carry.setTick(player.tickCount);
        entity.remove(Entity.RemovalReason.DISCARDED);
        CarryOnDataManager.setCarryData(player, carry);
        return true;
    }
}
