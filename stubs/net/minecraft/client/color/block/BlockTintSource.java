package net.minecraft.client.color.block;

public class BlockTintSource {
}
