package net.minecraft.world.level.block.state.properties;

public class BambooLeaves {
}
