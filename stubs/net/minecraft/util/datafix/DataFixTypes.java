// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes: which data-fix pass saved data belongs to (no fixing here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, ENTITY_CHUNK, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_SCOREBOARD
}
