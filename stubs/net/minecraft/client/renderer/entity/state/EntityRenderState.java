// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: per-frame data extracted from an entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
}
