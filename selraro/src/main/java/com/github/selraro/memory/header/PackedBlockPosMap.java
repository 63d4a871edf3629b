/*
 * Implements a Map from BlockPos to values on top of a fastutil long-keyed open hash map. Each key
 * becomes a long through m_121878_ on the way in and a new BlockPos through m_122022_ on the way
 * out. Size, lookups, put, remove and clear go straight to the long map. Everything else
 * AbstractMap provides is built on entrySet, whose iterator writes setValue and remove through to
 * the backing map.
 */
package com.github.selraro.memory.header;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A map by block position that keeps each key as its packed long, not as a BlockPos. */
public class PackedBlockPosMap<V> extends AbstractMap<BlockPos, V> {
    private final Long2ObjectOpenHashMap<V> map;

    public PackedBlockPosMap(int initialCapacity) {
        this.map = new Long2ObjectOpenHashMap<>(initialCapacity);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean containsKey(Object key) {
        // A key that is not a BlockPos, null included, counts as absent; get and remove below
        // follow the same rule and return null.
        return key instanceof BlockPos pos && map.containsKey(pos.m_121878_());
    }

    @Override
    public V get(Object key) {
        return key instanceof BlockPos pos ? map.get(pos.m_121878_()) : null;
    }

    @Override
    public V put(BlockPos key, V value) {
        // A null key throws a NullPointerException here, since the key's method is called
        // directly.
        return map.put(key.m_121878_(), value);
    }

    @Override
    public V remove(Object key) {
        return key instanceof BlockPos pos ? map.remove(pos.m_121878_()) : null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<Entry<BlockPos, V>> entrySet() {
        return new AbstractSet<>() {
            @Override
            public int size() {
                return map.size();
            }

            @Override
            public Iterator<Entry<BlockPos, V>> iterator() {
                Iterator<Long2ObjectMap.Entry<V>> entries = map.long2ObjectEntrySet().iterator();
                return new Iterator<>() {
                    @Override
                    public boolean hasNext() {
                        return entries.hasNext();
                    }

                    @Override
                    public Entry<BlockPos, V> next() {
                        Long2ObjectMap.Entry<V> entry = entries.next();
                        // Each entry holds a freshly decoded BlockPos, equal to the key that was
                        // put but not the same instance.
                        return new SimpleEntry<>(BlockPos.m_122022_(entry.getLongKey()), entry.getValue()) {
                            @Override
                            public V setValue(V value) {
                                // Updates this entry's copy and the backing map, and returns the
                                // backing entry's previous value.
                                super.setValue(value);
                                return entry.setValue(value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        // Removes through the backing iterator, so iteration can continue after
                        // the removal.
                        entries.remove();
                    }
                };
            }
        };
    }
}
