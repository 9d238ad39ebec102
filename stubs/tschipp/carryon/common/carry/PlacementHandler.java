// Stand-in for CarryOn's PlacementHandler: puts a carried entity back into the level, or stacks it onto another entity.
package tschipp.carryon.common.carry;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class PlacementHandler {
    private PlacementHandler() {
    }

    /** Places the carried entity on the clicked face; the add goes through {@code Level.addFreshEntity}. */
    public static boolean tryPlaceEntity(ServerPlayer player, BlockPos pos, Direction facing,
            BiFunction<Vec3, Entity, Boolean> placementCallback) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        if (!carry.isCarrying(CarryOnData.CarryType.ENTITY)) {
            return false;
        }
        Level level = player.level();
        BlockPos at = pos.relative(facing);
        Vec3 placeAt = new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        Entity entity = carry.getEntity(level);
        if (entity == null) {
            return false;
        }
        if (placementCallback != null && !placementCallback.apply(placeAt, entity)) {
            return false;
        }
        entity.setPos(placeAt.x, placeAt.y, placeAt.z);
        entity.setYRot(player.getYRot() + 180.0F);
        if (!level.addFreshEntity(entity)) {
            return false;
        }
        carry.clear();
        CarryOnDataManager.setCarryData(player, carry);
        return true;
    }

    /** Sets the carried entity on top of the clicked one, riding it. */
    public static void tryStackEntity(ServerPlayer player, Entity target) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        if (!carry.isCarrying(CarryOnData.CarryType.ENTITY) || target.isVehicle()) {
            return;
        }
        Level level = player.level();
        Entity entity = carry.getEntity(level);
        if (entity == null) {
            return;
        }
        entity.setPos(target.getX(), target.getY() + target.getBbHeight(), target.getZ());
        if (!level.addFreshEntity(entity)) {
            return;
        }
        entity.startRiding(target, true, true);
        carry.clear();
        CarryOnDataManager.setCarryData(player, carry);
    }
}
