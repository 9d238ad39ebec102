/*
 * After vanilla's special model renderer bootstrap finishes, four more unbaked renderer codecs are
 * added to its ID mapper under the fulton namespace, so item model files can name fulton:mesh,
 * fulton:pistol, fulton:glue_gun or fulton:gun as their special model type.
 */
package dev.fulton.motherbase.client.mixin;

import dev.fulton.motherbase.client.GlueGunRenderer;
import dev.fulton.motherbase.client.GunRenderer;
import dev.fulton.motherbase.client.MeshItemRenderer;
import dev.fulton.motherbase.client.PistolSpecialRenderer;

import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Registers our special item model renderers. */
@Mixin(SpecialModelRenderers.class)
public abstract class HarnessModelMixin {

    /**
     * Injecting at RETURN means every vanilla entry is already in the mapper, and these four are
     * added only when bootstrap itself runs.
     */
    @Inject(method = "bootstrap", at = @At("RETURN"))
    private static void fulton$registerHarness(CallbackInfo ci) {
        SpecialModelRenderers.ID_MAPPER.put(
                Identifier.fromNamespaceAndPath("fulton", "mesh"), MeshItemRenderer.Unbaked.CODEC);
        SpecialModelRenderers.ID_MAPPER.put(
                Identifier.fromNamespaceAndPath("fulton", "pistol"), PistolSpecialRenderer.Unbaked.CODEC);
        SpecialModelRenderers.ID_MAPPER.put(
                Identifier.fromNamespaceAndPath("fulton", "glue_gun"), GlueGunRenderer.Unbaked.CODEC);
        SpecialModelRenderers.ID_MAPPER.put(
                Identifier.fromNamespaceAndPath("fulton", "gun"), GunRenderer.Unbaked.CODEC);
    }
}
