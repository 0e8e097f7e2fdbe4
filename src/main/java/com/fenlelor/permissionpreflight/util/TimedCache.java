package com.fenlelor.permissionpreflight.util;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Game-tick based cache with a default lifetime and an entry cap; past the cap the oldest entry
 * goes.
 */
public final class TimedCache<K, V> {
    private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();
    private final long defaultTtlTicks;
    private final int maxEntries;

    public TimedCache(long defaultTtlTicks, int maxEntries) {
        this.defaultTtlTicks = defaultTtlTicks;
        // A cap below 1 is raised to 1, so the entry just put can stay.
        this.maxEntries = Math.max(1, maxEntries);
    }

    public void put(K key, V value, long nowTick) {
        // A second put for the same key replaces the entry and restarts its age from nowTick.
        entries.put(key, new Entry<>(value, nowTick));
        // The map lock is per entry, so eviction runs under this cache's lock to drop one entry
        // at a time.
        synchronized (this) {
            while (entries.size() > maxEntries) {
                entries.entrySet().stream()
                        .min(Comparator.comparingLong(entry -> entry.getValue().storedTick()))
                        .ifPresent(oldest -> entries.remove(oldest.getKey(), oldest.getValue()));
            }
        }
    }

    public Optional<V> get(K key, long nowTick) {
        return get(key, nowTick, defaultTtlTicks);
    }

    /**
     * Empty once nowTick - storedTick reaches ttlTicks; an expired entry is dropped.
     */
    public Optional<V> get(K key, long nowTick, long ttlTicks) {
        Entry<V> entry = entries.get(key);
        if (entry == null) {
            return Optional.empty();
        }
        // With ttlTicks 20 and storedTick 100, tick 119 still returns the value and tick 120 is
        // empty.
        if (nowTick - entry.storedTick() >= ttlTicks) {
            entries.remove(key, entry);
            return Optional.empty();
        }
        return Optional.of(entry.value());
    }

    public void removeIfKey(Predicate<K> predicate) {
        entries.keySet().removeIf(predicate);
    }

    private record Entry<V>(V value, long storedTick) {
    }
}
