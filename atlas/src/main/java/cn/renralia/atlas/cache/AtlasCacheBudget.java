/*
 * Process-wide byte counter that caches reserve against before holding memory and later pay back
 * through release. The limit is 256 MiB when the JVM's maximum heap exceeds 12 GiB and 128 MiB
 * otherwise. It is re-evaluated on every reservation.
 */
package cn.renralia.atlas.cache;

public final class AtlasCacheBudget {
    private static final long MIB = 1024L * 1024L;
    private static final long GIB = 1024L * MIB;

    private static final long LARGE_HEAP_THRESHOLD = 12L * GIB;
    private static final long DEFAULT_BUDGET = 128L * MIB;
    private static final long LARGE_HEAP_BUDGET = 256L * MIB;

    private static long usedBytes;

    private AtlasCacheBudget() {
    }

    /**
     * All-or-nothing: a request that would exceed the limit reserves nothing and returns false. A
     * request of zero or fewer bytes always succeeds without being counted.
     */
    public static synchronized boolean tryReserve(long bytes) {
        if (bytes <= 0L) {
            return true;
        }

        long budget = budgetBytes();
        if (usedBytes + bytes > budget) {
            return false;
        }

        usedBytes += bytes;
        return true;
    }

    public static synchronized void release(long bytes) {
        if (bytes > 0L) {
            // Clamped at zero, so releasing more than was reserved cannot drive the counter
            // negative.
            usedBytes = Math.max(0L, usedBytes - bytes);
        }
    }

    public static long budgetBytes() {
        return Runtime.getRuntime().maxMemory() > LARGE_HEAP_THRESHOLD ? LARGE_HEAP_BUDGET : DEFAULT_BUDGET;
    }

    public static synchronized long usedBytes() {
        return usedBytes;
    }
}
