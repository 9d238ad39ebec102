// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.WolfRenderState: wolf frame data incl. collar.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.DyeColor;

public class WolfRenderState extends LivingEntityRenderState {
    public DyeColor collarColor;
}
