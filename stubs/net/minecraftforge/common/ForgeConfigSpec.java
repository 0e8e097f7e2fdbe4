// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: a built spec of values, loaded from a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads the file (created when missing), keeps each value that is valid, replaces a missing
     * or mistyped one with its default and clamps out-of-range numbers; the file is written back
     * only when a value had to be corrected.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().build()) {
            config.load();
            boolean corrected = false;
            for (ConfigValue<?> value : values) {
                corrected |= value.load(config);
            }
            if (corrected) {
                config.save();
            }
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            // Popping past the root throws IndexOutOfBoundsException here, where Forge throws
            // IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathTo(name), comment, defaultValue));
        }

        public <T extends Enum<T>> EnumValue<T> defineEnum(String name, T defaultValue) {
            return add(new EnumValue<>(pathTo(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathTo(name), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathTo(name), comment, defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> pathTo(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        protected final T defaultValue;
        private volatile T value;

        protected ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        public T get() {
            T current = value;
            if (current == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return current;
        }

        /** The stored value made valid: the default when it is missing or of the wrong kind. */
        protected abstract T correct(Object stored);

        protected Object toStored(T value) {
            return value;
        }

        /** Whether the stored value had to be corrected. */
        private boolean load(CommentedFileConfig config) {
            Object stored = config.get(path);
            T corrected = correct(stored);
            boolean changed = !toStored(corrected).equals(stored);
            config.set(path, toStored(corrected));
            if (comment != null) {
                config.setComment(path, " " + comment);
            }
            value = corrected;
            return changed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        protected Boolean correct(Object stored) {
            // Only a Boolean is kept here; Forge also accepts the strings true and false, ignoring
            // case.
            return stored instanceof Boolean b ? b : defaultValue;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, String comment, T defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        protected T correct(Object stored) {
            for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (constant.name().equals(stored)) {
                    return constant;
                }
            }
            return defaultValue;
        }

        @Override
        protected Object toStored(T value) {
            return value.name();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer correct(Object stored) {
            return stored instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : defaultValue;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Double correct(Object stored) {
            return stored instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue;
        }
    }
}
