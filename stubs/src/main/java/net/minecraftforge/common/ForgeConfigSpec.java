// Stand-in for Forge's config spec: defined values with defaults and ranges, filled from a file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    /** Sets each value from its path's text in the file: absent or unreadable gives the default, out of range is clamped. */
    public void load(Map<String, String> file) {
        for (ConfigValue<?> value : values) {
            value.load(file.get(value.getPath()));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * This stub ignores the comment lines, while Forge's builder keeps them for the value
         * defined next.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        public String getPath() {
            return path;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value != null ? correct(value) : defaultValue;
        }

        T correct(T value) {
            return value;
        }

        void load(String text) {
            T parsed = null;
            if (text != null) {
                try {
                    parsed = parser.apply(text.trim());
                } catch (RuntimeException ignored) {
                    parsed = null;
                }
            }
            set(parsed);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, text -> text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer::valueOf);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Integer value) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
