// Stand-in for Minecraft's loaded chunk: its block-entity tickers by position.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    /** tickersInLevel */
    private final Map<BlockPos, Object> f_156362_ = new HashMap<>();

    public LevelChunk(ChunkPos chunkPos) {
        super(chunkPos);
    }
}
