// Stand-in for Minecraft's net.minecraft.client.renderer.special.NoDataSpecialModelRenderer: a special item model that needs nothing from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor);

    @Override
    default void submit(Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                        boolean foil, int outlineColor) {
        submit(pose, collector, light, overlay, foil, outlineColor);
    }

    @Override
    default Void extractArgument(ItemStack stack) {
        return null;
    }

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);
    }
}
