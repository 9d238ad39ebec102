// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.CatRenderState: cat frame data incl. collar.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.DyeColor;

public class CatRenderState extends LivingEntityRenderState {
    public DyeColor collarColor;
}
