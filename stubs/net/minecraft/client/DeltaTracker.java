package net.minecraft.client;

public class DeltaTracker {
}
