package net.minecraftforge.event.network;

public class CustomPayloadEvent {
}
