package net.minecraftforge.network;

public class ChannelBuilder {
}
