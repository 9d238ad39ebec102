package net.minecraft.commands.arguments.blocks;

public class BlockStateParser {
}
