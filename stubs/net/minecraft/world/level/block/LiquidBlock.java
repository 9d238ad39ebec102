// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: water or lava as a block.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) {
        super(properties);
    }
}
