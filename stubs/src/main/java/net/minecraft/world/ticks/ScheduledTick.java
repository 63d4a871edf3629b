// Stand-in for Minecraft's scheduled tick: drained by trigger time then scheduling order, one per type and position.
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.Hash;

import java.util.Comparator;

import net.minecraft.core.BlockPos;

/**
 * This stub has no priority, so ticks drain by trigger time then scheduling order, while Minecraft
 * compares priority between those two.
 */
public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, long subTickOrder) {
    /** DRAIN_ORDER */
    public static final Comparator<ScheduledTick<?>> f_193373_ =
        Comparator.<ScheduledTick<?>>comparingLong(ScheduledTick::triggerTick).thenComparingLong(ScheduledTick::subTickOrder);
    /** UNIQUE_TICK_HASH */
    public static final Hash.Strategy<ScheduledTick<?>> f_193375_ = new Hash.Strategy<>() {
        @Override
        public int hashCode(ScheduledTick<?> tick) {
            return tick == null ? 0 : 31 * tick.pos.hashCode() + tick.type.hashCode();
        }

        @Override
        public boolean equals(ScheduledTick<?> a, ScheduledTick<?> b) {
            return a == b || a != null && b != null && a.type == b.type && a.pos.equals(b.pos);
        }
    };
}
