// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BambooLeaves: leaf size on a bamboo stalk.
package net.minecraft.world.level.block.state.properties;

public enum BambooLeaves {
    NONE,
    SMALL,
    LARGE
}
