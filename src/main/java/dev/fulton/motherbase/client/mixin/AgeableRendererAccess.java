package dev.fulton.motherbase.client.mixin;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to {@link AgeableMobRenderer}'s separate adult and baby models, so ragdolls can pick the matching one. */
@Mixin(AgeableMobRenderer.class)
public interface AgeableRendererAccess {
    @Accessor("adultModel")
    EntityModel<?> fulton$adultModel();

    /**
     * Callers check the result for null and then fall back to the renderer's current model.
     */
    @Accessor("babyModel")
    EntityModel<?> fulton$babyModel();
}
