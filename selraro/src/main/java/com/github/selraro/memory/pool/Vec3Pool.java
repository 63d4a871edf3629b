package com.github.selraro.memory.pool;

import java.util.ArrayDeque;

/** Mutable vectors to borrow; each thread has its own free slots, so no two threads share one. */
public final class Vec3Pool {
    private static final ThreadLocal<ArrayDeque<Slot>> FREE = ThreadLocal.withInitial(ArrayDeque::new);

    private Vec3Pool() {
    }

    /**
     * A reused slot keeps its old values, so callers must set it before use.
     */
    public static Slot acquire() {
        Slot slot = FREE.get().poll();
        return slot != null ? slot : new Slot();
    }

    /**
     * Goes to the calling thread's deque, which has no size cap.
     */
    public static void release(Slot slot) {
        FREE.get().push(slot);
    }

    public static final class Slot {
        public double x;
        public double y;
        public double z;

        public void set(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
