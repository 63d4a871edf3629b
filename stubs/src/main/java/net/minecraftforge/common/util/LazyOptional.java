// Stand-in for Forge's optional capability value.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Function;

public final class LazyOptional<T> {
    private final T value;

    private LazyOptional(T value) {
        this.value = value;
    }

    /**
     * This stub takes the value itself, while Forge's version takes a supplier resolved on first
     * use.
     */
    public static <T> LazyOptional<T> of(T value) {
        return new LazyOptional<>(value);
    }

    public static <T> LazyOptional<T> empty() {
        return new LazyOptional<>(null);
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return value == null ? empty() : of(mapper.apply(value));
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
