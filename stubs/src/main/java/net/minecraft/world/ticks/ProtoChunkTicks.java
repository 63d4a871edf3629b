// Stand-in for Minecraft's ticks of a chunk being generated: the saved ticks, one per type and position.
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProtoChunkTicks<T> {
    /** ticks */
    private final List<SavedTick<T>> f_193291_ = new ArrayList<>();
    /** ticksPerPosition */
    private final Set<SavedTick<?>> f_193292_ = new ObjectOpenCustomHashSet<>(SavedTick.f_193310_);

    public void schedule(SavedTick<T> tick) {
        if (f_193292_.add(tick)) {
            f_193291_.add(tick);
        }
    }

    public int count() {
        return f_193291_.size();
    }
}
