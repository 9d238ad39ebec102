// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: player (avatar) frame data.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
}
