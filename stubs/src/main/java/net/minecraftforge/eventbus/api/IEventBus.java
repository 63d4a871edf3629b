// Stand-in for Forge's event bus: listeners by event type, in priority order.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static handlers, any other object its instance handlers. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Returns true when the event was canceled. */
    boolean post(Event event);

    static IEventBus create() {
        return new Bus();
    }

    final class Bus implements IEventBus {
        private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> handler) {
        }

        private final List<Listener> listeners = new ArrayList<>();

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> type = statics ? (Class<?>) target : target.getClass();
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // This stub silently skips an annotated method whose parameter count is not one,
                // while Forge's bus throws IllegalArgumentException for it.
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1) {
                    continue;
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), method.getParameterTypes()[0], event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException failure) {
                        if (failure.getCause() instanceof RuntimeException runtime) {
                            throw runtime;
                        }
                        throw new IllegalStateException(failure.getCause());
                    } catch (IllegalAccessException failure) {
                        throw new IllegalStateException(failure);
                    }
                }));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
            add(new Listener(priority, receiveCanceled, type, event -> listener.accept((T) event)));
        }

        private synchronized void add(Listener listener) {
            listeners.add(listener);
            listeners.sort(Comparator.comparing(Listener::priority));
        }

        @Override
        public boolean post(Event event) {
            List<Listener> current;
            synchronized (this) {
                current = new ArrayList<>(listeners);
            }
            for (Listener listener : current) {
                if (listener.type().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled())) {
                    listener.handler().accept(event);
                }
            }
            return event.isCanceled();
        }
    }
}
