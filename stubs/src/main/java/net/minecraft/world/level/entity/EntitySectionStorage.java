// Stand-in for Minecraft's entity section storage: its sections by packed section position.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public class EntitySectionStorage {
    /** sections */
    private final Long2ObjectMap<Object> f_156852_ = new Long2ObjectOpenHashMap<>();
}
