// Stand-in for Minecraft's net.minecraft.client.model.animal.sheep.SheepFurModel: the sheep's wool coat model.
package net.minecraft.client.model.animal.sheep;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.SheepRenderState;

public class SheepFurModel extends EntityModel<SheepRenderState> {
    public SheepFurModel(ModelPart root) {
        super(root);
    }
}
