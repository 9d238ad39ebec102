// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: living-entity frame data.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1f;
    public float ageScale = 1f;
    public boolean isBaby;
}
