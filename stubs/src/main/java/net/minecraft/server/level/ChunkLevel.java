// Stand-in for Minecraft's chunk ticket levels.
package net.minecraft.server.level;

public final class ChunkLevel {
    /** MAX_LEVEL: the FULL level 33 plus the 11 generation steps */
    public static final int f_286967_ = 44;

    private ChunkLevel() {
    }
}
