// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.ChestType: single or one half of a double chest.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
