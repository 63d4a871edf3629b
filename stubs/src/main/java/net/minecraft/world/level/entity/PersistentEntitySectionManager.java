// Stand-in for Minecraft's persistent entity section manager: chunk visibility, load states, chunks to unload.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

public class PersistentEntitySectionManager {
    /** chunkVisibility */
    private final Long2ObjectMap<Object> f_157497_ = new Long2ObjectOpenHashMap<>();
    /** chunkLoadStatuses */
    private final Long2ObjectMap<Object> f_157498_ = new Long2ObjectOpenHashMap<>();
    /** chunksToUnload */
    private final LongSet f_157499_ = new LongOpenHashSet();
}
