package net.minecraftforge.network;

public class Channel {
}
