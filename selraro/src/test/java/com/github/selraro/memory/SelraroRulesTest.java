/*
 * Checks three helper types on their own, without loading the host. PackedAabb.pack must give
 * distinct keys for boxes on a 1/16 grid and depend only on a box's position relative to the
 * origin passed in. PackedBlockPosMap must behave like a java.util.Map, compared against a HashMap
 * holding the same entries. Vec3Pool must reuse released slots only on the thread that released
 * them.
 */
package com.github.selraro.memory;

import static org.junit.jupiter.api.Assertions.*;

import com.github.selraro.memory.header.PackedAabb;
import com.github.selraro.memory.header.PackedBlockPosMap;
import com.github.selraro.memory.pool.Vec3Pool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SelraroRulesTest {
    @Test
    void packedAabbKeysAreDistinctOnTheGridAndRelativeToTheOrigin() {
        // Corners run from -32767/16 to 32767/16 in steps that include ±1/16. Sizes go up to 63/16
        // in x and 31/16 in y and z. That is 5³ × 3³ = 3375 boxes, and each must get its own key.
        double[] offsets = {-32767 / 16.0, -1 / 16.0, 0, 1 / 16.0, 32767 / 16.0};
        double[] sizesYZ = {0, 1 / 16.0, 31 / 16.0};
        Set<Long> keys = new HashSet<>();
        int boxes = 0;
        for (double x : offsets) {
            for (double y : offsets) {
                for (double z : offsets) {
                    for (double sx : new double[] {0, 1 / 16.0, 63 / 16.0}) {
                        for (double sy : sizesYZ) {
                            for (double sz : sizesYZ) {
                                keys.add(PackedAabb.pack(new AABB(x, y, z, x + sx, y + sy, z + sz), 0, 0, 0));
                                boxes++;
                            }
                        }
                    }
                }
            }
        }
        assertEquals(boxes, keys.size());
        AABB box = new AABB(0.25, 0.5, -0.75, 0.85, 2.3, -0.15);
        // Moving the box by (-5, 70, 9) and passing that same point as the origin must give the
        // same key as the unmoved box at origin 0.
        assertEquals(PackedAabb.pack(box, 0, 0, 0), PackedAabb.pack(box.m_82386_(-5, 70, 9), -5, 70, 9));
    }

    @Test
    void packedBlockPosMapIsAMap() {
        Map<BlockPos, String> map = new PackedBlockPosMap<>(2);
        Map<BlockPos, String> expected = new HashMap<>();
        // The keys cover x and z at ±29999999, y at -2048, -64 and 2047, and negative and zero
        // coordinates.
        BlockPos[] positions = {new BlockPos(-29999999, -64, 29999999), new BlockPos(-1, -1, -1), new BlockPos(0, 0, 0),
            new BlockPos(29999999, 2047, -29999999), new BlockPos(5, -2048, -7)};
        for (BlockPos pos : positions) {
            assertNull(map.put(pos, pos.toString()));
            expected.put(pos, pos.toString());
        }
        assertEquals(expected, map);
        assertEquals(expected.keySet(), map.keySet());
        assertEquals(expected.get(new BlockPos(-1, -1, -1)), map.put(new BlockPos(-1, -1, -1), "again"));
        assertEquals("again", map.get(new BlockPos(-1, -1, -1)));
        assertNull(map.get(new BlockPos(-1, -1, 0)));
        // A key that isn't a BlockPos gives null instead of an exception.
        assertNull(map.get("not a position"));
        assertEquals(expected.get(new BlockPos(0, 0, 0)), map.remove(new BlockPos(0, 0, 0)));
        assertFalse(map.containsKey(new BlockPos(0, 0, 0)));
        for (Map.Entry<BlockPos, String> entry : map.entrySet()) {
            entry.setValue("set " + entry.getKey());
        }
        assertEquals("set " + new BlockPos(5, -2048, -7), map.get(new BlockPos(5, -2048, -7)));
        // Removing through the key iterator must shrink the map: 5 entries, minus (0, 0, 0), minus
        // one more, leaves 3.
        Iterator<BlockPos> keys = map.keySet().iterator();
        keys.next();
        keys.remove();
        assertEquals(3, map.size());
        map.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    void vec3PoolReusesReleasedSlotsPerThread() {
        // A released slot comes back on the next acquire. Acquiring again with an empty free list
        // makes a new slot. After both are released, another thread's acquire gets neither of
        // them.
        Vec3Pool.Slot first = Vec3Pool.acquire();
        Vec3Pool.release(first);
        assertSame(first, Vec3Pool.acquire());
        Vec3Pool.Slot second = Vec3Pool.acquire();
        assertNotSame(first, second);
        Vec3Pool.release(second);
        Vec3Pool.release(first);
        Vec3Pool.Slot elsewhere = CompletableFuture.supplyAsync(Vec3Pool::acquire).join();
        assertNotSame(first, elsewhere);
        assertNotSame(second, elsewhere);
    }
}
