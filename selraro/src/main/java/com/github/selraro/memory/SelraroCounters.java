/*
 * Tallies, one per event the mixins record, each kept in its own LongAdder so many threads can add
 * at once; get sums the cells and may miss increments still in flight.
 */
package com.github.selraro.memory;

import java.util.concurrent.atomic.LongAdder;

/** What the mixins count, from any thread. */
public enum SelraroCounters {
    COMPOUND_TAG_LOAD_REPACK,
    RL_TOSTRING_CACHE_HIT,
    RL_TOSTRING_CACHE_MISS,
    PATH_PACKED_CACHE_HIT,
    PATH_PACKED_CACHE_MISS,
    PATH_PACKED_CACHE_FALLBACK;

    private final LongAdder count = new LongAdder();

    public void increment() {
        count.increment();
    }

    public long get() {
        return count.sum();
    }
}
