// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModelPart: one baked piece of a block model (a full cube here).
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.world.level.block.state.BlockState;

public record BlockStateModelPart(BlockState state) {
}
