// Stand-in for Minecraft's ticks of a loaded chunk: a queue in drain order and the set of unique ticks.
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

public class LevelChunkTicks<T> {
    /** tickQueue */
    private final Queue<ScheduledTick<T>> f_193163_ = new PriorityQueue<>(ScheduledTick.f_193373_);
    /** ticksPerPosition */
    private final Set<ScheduledTick<?>> f_193165_ = new ObjectOpenCustomHashSet<>(ScheduledTick.f_193375_);

    public void schedule(ScheduledTick<T> tick) {
        if (f_193165_.add(tick)) {
            f_193163_.add(tick);
        }
    }

    public ScheduledTick<T> poll() {
        ScheduledTick<T> tick = f_193163_.poll();
        if (tick != null) {
            f_193165_.remove(tick);
        }
        return tick;
    }
}
