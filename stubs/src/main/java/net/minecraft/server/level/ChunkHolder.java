// Stand-in for Minecraft's chunk holder: a chunk position and its queue level (priority).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ChunkHolder {
    private final ChunkPos pos;
    private final int queueLevel;

    public ChunkHolder(ChunkPos pos, int queueLevel) {
        this.pos = pos;
        this.queueLevel = queueLevel;
    }

    /** getPos */
    public ChunkPos m_140092_() {
        return pos;
    }

    /** getQueueLevel */
    public int m_140094_() {
        return queueLevel;
    }
}
