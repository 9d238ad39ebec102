// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: bakes model layers from registered part builders.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> layers = new HashMap<>();

    /**
     * Only the three sheep wool layers can be baked here; Minecraft's set holds a layer for every
     * entity model, loaded from its layer definitions.
     */
    public EntityModelSet() {
        register(ModelLayers.SHEEP_WOOL, () -> sheepCoat(1.75f));
        register(ModelLayers.SHEEP_WOOL_UNDERCOAT, () -> sheepCoat(0.5f));
        register(ModelLayers.SHEEP_BABY_WOOL, () -> sheepCoat(1.0f));
    }

    /** Stand-in helper: makes a layer bakeable. */
    public void register(ModelLayerLocation layer, Supplier<ModelPart> builder) {
        layers.put(layer, builder);
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<ModelPart> builder = layers.get(layer);
        if (builder == null) throw new IllegalArgumentException("No model for layer " + layer);
        return builder.get();
    }

    private static ModelPart sheepCoat(float grow) {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(-3 - grow * 0.6f, -4 - grow * 0.6f, -4 - grow * 0.6f, 6 + grow * 1.2f, 6 + grow * 1.2f,
                8 + grow * 1.2f).setPose(0, 6, -8, 0, 0, 0));
        parts.put("body", part(-4 - grow, -10 - grow, -7 - grow, 8 + grow * 2, 16 + grow * 2, 6 + grow * 2)
                .setPose(0, 5, 2, (float) (Math.PI / 2), 0, 0));
        parts.put("right_hind_leg", part(-2 - grow / 2, 0, -2 - grow / 2, 4 + grow, 6, 4 + grow).setPose(-3, 12, 7, 0, 0, 0));
        parts.put("left_hind_leg", part(-2 - grow / 2, 0, -2 - grow / 2, 4 + grow, 6, 4 + grow).setPose(3, 12, 7, 0, 0, 0));
        parts.put("right_front_leg", part(-2 - grow / 2, 0, -2 - grow / 2, 4 + grow, 6, 4 + grow).setPose(-3, 12, -5, 0, 0, 0));
        parts.put("left_front_leg", part(-2 - grow / 2, 0, -2 - grow / 2, 4 + grow, 6, 4 + grow).setPose(3, 12, -5, 0, 0, 0));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(float x, float y, float z, float w, float h, float d) {
        return new ModelPart(List.of(new ModelPart.Cube(x, y, z, x + w, y + h, z + d)), Map.of());
    }
}
