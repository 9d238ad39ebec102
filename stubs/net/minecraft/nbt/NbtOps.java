package net.minecraft.nbt;

public class NbtOps {
}
