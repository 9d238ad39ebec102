package net.minecraft.client.renderer.block;

public class MovingBlockRenderState {
}
