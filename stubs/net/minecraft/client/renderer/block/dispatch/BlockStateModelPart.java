// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModelPart: one baked piece of a block model (a full cube here).
package net.minecraft.client.renderer.block.dispatch;

public record BlockStateModelPart() {
}
