package net.minecraft.network.codec;

public class StreamCodec {
}
