/*
 * Exposes LivingEntityRenderer's protected addLayer through an invoker, so code outside the
 * renderer can attach an extra render layer to a renderer that has already been built.
 */
package dev.fulton.motherbase.client.mixin;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the living-entity renderer's {@code addLayer}. */
@Mixin(LivingEntityRenderer.class)
public interface LivingRendererAccess {

    @Invoker("addLayer")
    boolean fulton$addLayer(RenderLayer<?, ?> layer);
}
