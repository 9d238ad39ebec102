// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: the id of one synced entity value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
