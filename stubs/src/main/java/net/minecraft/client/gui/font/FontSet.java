// Stand-in for Minecraft's font set: its glyph code points by width.
package net.minecraft.client.gui.font;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntList;

public class FontSet {
    /** glyphsByWidth */
    private final Int2ObjectMap<IntList> f_95058_ = new Int2ObjectOpenHashMap<>();
}
