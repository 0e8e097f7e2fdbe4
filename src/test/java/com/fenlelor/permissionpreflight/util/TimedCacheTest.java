/*
 * Checks TimedCache's expiry and its size cap. An entry put at tick 100 with a lifetime of 20 is
 * found at 119 and gone at 120. A lifetime of 5 given to get overrides that and ends the entry at
 * 105.
 */
package com.fenlelor.permissionpreflight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class TimedCacheTest {
    @Test
    void entriesExpireAtTheirLifetimeAndTheCapDropsTheOldest() {
        TimedCache<String, String> cache = new TimedCache<>(20, 2);
        cache.put("a", "first", 100);
        assertEquals(Optional.of("first"), cache.get("a", 119));
        assertTrue(cache.get("a", 120).isEmpty());

        cache.put("a", "first", 100);
        assertEquals(Optional.of("first"), cache.get("a", 104, 5));
        assertTrue(cache.get("a", 105, 5).isEmpty());

        // With a cap of 2, the third of these puts pushes out "old", the one put first and
        // earliest, while "mid" stays.
        cache.put("old", "x", 10);
        cache.put("mid", "y", 11);
        cache.put("new", "z", 12);
        assertTrue(cache.get("old", 12).isEmpty());
        assertEquals(Optional.of("y"), cache.get("mid", 12));

        // removeIfKey drops only keys matching the predicate, so "new" goes and "mid" is still
        // found.
        cache.removeIfKey(key -> key.startsWith("n"));
        assertTrue(cache.get("new", 12).isEmpty());
        assertEquals(Optional.of("y"), cache.get("mid", 12));
    }
}
