// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer: a code-driven item model (unbaked from JSON, baked, submitted).
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil,
                int outlineColor);

    void getExtents(Consumer<Vector3fc> output);

    T extractArgument(ItemStack stack);

    interface Unbaked {
        MapCodec<? extends Unbaked> type();

        SpecialModelRenderer<?> bake(BakingContext context);
    }

    record BakingContext(EntityModelSet entityModelSet) {
    }
}
