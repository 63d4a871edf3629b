// Stand-in for Minecraft's point-of-interest manager: its loaded chunks.
package net.minecraft.world.entity.ai.village.poi;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

public class PoiManager {
    /** loadedChunks */
    private final LongSet f_27030_ = new LongOpenHashSet();
}
