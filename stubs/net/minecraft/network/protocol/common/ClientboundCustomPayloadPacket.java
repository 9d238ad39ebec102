package net.minecraft.network.protocol.common;

public class ClientboundCustomPayloadPacket {
}
