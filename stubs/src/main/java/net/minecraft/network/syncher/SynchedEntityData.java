// Stand-in for Minecraft's synched entity data: its items by id.
package net.minecraft.network.syncher;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public class SynchedEntityData {
    /** itemsById */
    private final Int2ObjectMap<DataItem<?>> f_135345_ = new Int2ObjectOpenHashMap<>();

    public static class DataItem<T> {
    }
}
