// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers: the layer names the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/**
 * Only the sheep wool layers are defined here, unlike Minecraft's full list.
 */
public final class ModelLayers {
    public static final ModelLayerLocation SHEEP_WOOL = create("sheep", "wool");
    public static final ModelLayerLocation SHEEP_BABY_WOOL = create("sheep_baby", "wool");
    public static final ModelLayerLocation SHEEP_WOOL_UNDERCOAT = create("sheep", "wool_undercoat");

    private ModelLayers() {
    }

    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
    }
}
