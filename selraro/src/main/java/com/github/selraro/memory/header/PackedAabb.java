package com.github.selraro.memory.header;

import net.minecraft.world.phys.AABB;

/**
 * A box as one long, in 1/16-block units: its min corner relative to an origin (16 signed bits
 * each) and its size (6 bits for X, 5 each for Y and Z). Callers keep to those bounds.
 */
public final class PackedAabb {
    private PackedAabb() {
    }

    /**
     * Bits 63–48, 47–32 and 31–16 hold min X, Y and Z; 15–10, 9–5 and 4–0 hold the sizes. The size
     * fields are not masked, so an oversized or negative size spills into its neighbours. A full
     * block at the origin packs to 16<<10 | 16<<5 | 16 = 16912.
     */
    public static long pack(AABB box, int originX, int originY, int originZ) {
        return (units(box.f_82288_ - originX) & 0xFFFFL) << 48
            | (units(box.f_82289_ - originY) & 0xFFFFL) << 32
            | (units(box.f_82290_ - originZ) & 0xFFFFL) << 16
            | units(box.f_82291_ - box.f_82288_) << 10
            | units(box.f_82292_ - box.f_82289_) << 5
            | units(box.f_82293_ - box.f_82290_);
    }

    private static long units(double blocks) {
        // Rounds to the nearest 1/16 of a block: 1.5 becomes 24.
        return Math.round(blocks * 16.0D);
    }
}
