// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder: an object (entity) told when its synced data changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
