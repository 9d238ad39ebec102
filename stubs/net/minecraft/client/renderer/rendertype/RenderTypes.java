// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes: factories for the entity and block render types (QUADS mode).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", null, true);
    private static final RenderType CUTOUT_MOVING_BLOCK = new RenderType("cutout_moving_block", null, false);

    private RenderTypes() {
    }

    /**
     * Each call builds a new instance that is equal by name and texture, while Minecraft caches
     * one per texture.
     */
    public static RenderType entitySolid(Identifier texture) {
        return new RenderType("entity_solid", texture, false);
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture, false);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture, false);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture, true);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture, true);
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }

    public static RenderType cutoutMovingBlock() {
        return CUTOUT_MOVING_BLOCK;
    }
}
