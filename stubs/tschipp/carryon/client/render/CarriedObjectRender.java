// Stand-in for CarryOn's CarriedObjectRender: draws what a player carries; here it records each draw for tests to read.
package tschipp.carryon.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.player.Player;

import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

public final class CarriedObjectRender {
    /** One carried-object drawing: whose, what kind, and in which view. */
    public record Drawn(UUID player, CarryOnData.CarryType type, boolean firstPerson) {
    }

    public static final List<Drawn> DRAWN = new ArrayList<>();

    private CarriedObjectRender() {
    }

    /** Returns true when something carried was drawn. */
    public static boolean draw(Player player, PoseStack poseStack, int light, float partialTicks,
            SubmitNodeCollector collector, boolean firstPerson) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        if (!carry.isCarrying()) {
            return false;
        }
        DRAWN.add(new Drawn(player.getUUID(), carry.getType(), firstPerson));
        return true;
    }
}
