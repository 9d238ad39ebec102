// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.HorseRenderState: horse frame data incl. markings.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.animal.equine.Markings;

public class HorseRenderState extends LivingEntityRenderState {
    public Markings markings = Markings.NONE;
}
