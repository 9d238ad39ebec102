// Stand-in for CarryOn's tschipp.carryon.CarryOnCommon: hooks sneak-use pickup/placement and the carried-object drawing; slowness level.
package tschipp.carryon;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

import tschipp.carryon.client.render.CarriedObjectRender;
import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;
import tschipp.carryon.common.carry.PickupHandler;
import tschipp.carryon.common.carry.PlacementHandler;

public final class CarryOnCommon {
    private CarryOnCommon() {
    }

    /** Called by the loader stand-in beside the mods: a sneaking use with an empty hand picks up; while carrying, a sneaking
     *  use on a block places and on an entity stacks; each frame draws what the local player carries. */
    public static void init(boolean client) {
        Player.USE_ENTITY.add((player, entity, hand, at) -> {
            if (!(player instanceof ServerPlayer sp) || !sp.isShiftKeyDown()) return InteractionResult.PASS;
            CarryOnData carry = CarryOnDataManager.getCarryData(sp);
            if (carry.isCarrying(CarryOnData.CarryType.ENTITY)) {
                PlacementHandler.tryStackEntity(sp, entity);
                return CarryOnDataManager.getCarryData(sp).isCarrying() ? InteractionResult.PASS : InteractionResult.SUCCESS;
            }
            boolean took = sp.getItemInHand(hand).isEmpty() && PickupHandler.tryPickupEntity(sp, entity, null);
            return took ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        ServerPlayerGameMode.USE_BLOCK.add((sp, level, hand, hit) -> {
            if (!sp.isShiftKeyDown()) return InteractionResult.PASS;
            boolean done = CarryOnDataManager.getCarryData(sp).isCarrying(CarryOnData.CarryType.ENTITY)
                    ? PlacementHandler.tryPlaceEntity(sp, hit.getBlockPos(), hit.getDirection(), null)
                    : sp.getItemInHand(hand).isEmpty() && PickupHandler.tryPickUpBlock(sp, hit.getBlockPos(), level, null);
            return done ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        if (client) Minecraft.getInstance().frameListeners.add((collector, pose, x, y, z, partialTick) -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) CarriedObjectRender.draw(mc.player, pose, 0xF000F0, partialTick, collector,
                    mc.options.getCameraType().isFirstPerson());
        });
    }

    /** Heavier loads slow more: one level per cubic block of the carried entity's box, at most 4; nothing carried is 0. */
    public static int potionLevel(CarryOnData data, Player player) {
        if (!data.isCarrying(CarryOnData.CarryType.ENTITY)) {
            return 0;
        }
        double volume = data.getNbt().getDoubleOr("volume", 0.0);
        return Math.min(4, (int) volume);
    }
}
