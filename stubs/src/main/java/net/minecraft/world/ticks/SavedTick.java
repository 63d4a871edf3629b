// Stand-in for Minecraft's saved tick of a chunk not yet loaded: one per type and position.
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.Hash;

import net.minecraft.core.BlockPos;

public record SavedTick<T>(T type, BlockPos pos, int delay) {
    /** UNIQUE_TICK_HASH */
    public static final Hash.Strategy<SavedTick<?>> f_193310_ = new Hash.Strategy<>() {
        @Override
        public int hashCode(SavedTick<?> tick) {
            return tick == null ? 0 : 31 * tick.pos.hashCode() + tick.type.hashCode();
        }

        @Override
        public boolean equals(SavedTick<?> a, SavedTick<?> b) {
            return a == b || a != null && b != null && a.type == b.type && a.pos.equals(b.pos);
        }
    };
}
