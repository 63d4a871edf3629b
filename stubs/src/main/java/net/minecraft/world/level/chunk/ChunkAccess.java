// Stand-in for Minecraft's chunk: its position and its block-entity maps.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
    private final ChunkPos chunkPos;
    /** pendingBlockEntities */
    protected final Map<BlockPos, CompoundTag> f_187609_ = new HashMap<>();
    /** blockEntities */
    protected final Map<BlockPos, BlockEntity> f_187610_ = new HashMap<>();

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return chunkPos;
    }
}
