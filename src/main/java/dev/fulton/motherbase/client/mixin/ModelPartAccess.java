package dev.fulton.motherbase.client.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a model part's private {@code cubes} list and {@code children} map. */
@Mixin(ModelPart.class)
public interface ModelPartAccess {
    /**
     * Only getters are declared, so neither field can be replaced through this interface.
     */
    @Accessor("cubes")
    List<ModelPart.Cube> fulton$cubes();

    @Accessor("children")
    Map<String, ModelPart> fulton$children();
}
