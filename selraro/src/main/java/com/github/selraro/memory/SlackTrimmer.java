package com.github.selraro.memory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Trims the spare capacity of the collections handed to it every {@link #INTERVAL_TICKS} ticks:
 * server-side ones by server ticks, the client's chat lists by client ticks. It holds them weakly
 * and forgets the ones collected.
 */
public final class SlackTrimmer {
    public static final int INTERVAL_TICKS = 1200;

    /**
     * Each list is guarded by locking the list itself.
     */
    private static final List<Tracked<?>> SERVER = new ArrayList<>();
    private static final List<Tracked<?>> CLIENT = new ArrayList<>();
    private static int serverTicks;
    private static int clientTicks;

    private SlackTrimmer() {
    }

    /**
     * Only a weak reference is kept. A trim consumer that holds the collection strongly would keep
     * it alive forever.
     */
    public static <T> void trackTrimmable(T collection, Consumer<? super T> trim) {
        track(SERVER, collection, trim);
    }

    public static void trackClientArrayList(ArrayList<?> list) {
        track(CLIENT, list, ArrayList::trimToSize);
    }

    private static <T> void track(List<Tracked<?>> tracked, T collection, Consumer<? super T> trim) {
        synchronized (tracked) {
            tracked.add(new Tracked<>(new WeakReference<>(collection), trim));
        }
    }

    @SubscribeEvent
    static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counting only the END phase gives one count per tick. 1200 ticks is 60 seconds at 20
        // ticks per second.
        if (event.phase == TickEvent.Phase.END && ++serverTicks % INTERVAL_TICKS == 0) {
            trim(SERVER);
        }
    }

    @SubscribeEvent
    static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && ++clientTicks % INTERVAL_TICKS == 0) {
            trim(CLIENT);
        }
    }

    private static void trim(List<Tracked<?>> tracked) {
        synchronized (tracked) {
            // Trims run while the lock is held, so a track call from another thread waits until
            // they finish.
            tracked.removeIf(entry -> !entry.trim());
        }
    }

    private record Tracked<T>(WeakReference<T> collection, Consumer<? super T> trimmer) {
        /** False once the collection is gone. */
        boolean trim() {
            T live = collection.get();
            if (live != null) {
                trimmer.accept(live);
            }
            return live != null;
        }
    }
}
