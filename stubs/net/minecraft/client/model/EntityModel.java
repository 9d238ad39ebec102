// Stand-in for Minecraft's net.minecraft.client.model.EntityModel: a model tree with a root part and a rest pose.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;

    protected EntityModel(ModelPart root) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
        resetPose();
    }

    public final void resetPose() {
        root.visit(ModelPart::resetPose);
    }
}
