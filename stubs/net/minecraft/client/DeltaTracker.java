// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
