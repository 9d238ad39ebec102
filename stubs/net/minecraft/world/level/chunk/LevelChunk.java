// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded column of a level (blocks live in the level's map).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }
}
