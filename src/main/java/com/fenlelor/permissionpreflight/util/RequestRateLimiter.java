/*
 * Limits how many requests each player may make within a fixed window of ticks. allow keeps a
 * window start and a counter per player. Once nowTick is windowTicks or more past the start, the
 * window restarts at nowTick and the counter resets to zero.
 */
package com.fenlelor.permissionpreflight.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player, tick-based request budget.
 */
public final class RequestRateLimiter {
    private final Map<UUID, RateState> states = new ConcurrentHashMap<>();
    private final int windowTicks;

    public RequestRateLimiter(int windowTicks) {
        // Floored at 1, so a zero or negative setting still gives a window of one tick.
        this.windowTicks = Math.max(1, windowTicks);
    }

    public boolean allow(UUID playerId, long nowTick, int maxRequestsPerWindow) {
        int limit = Math.max(1, maxRequestsPerWindow);
        // computeIfAbsent gives one RateState per player, and locking on it makes the reset, the
        // limit check and the increment happen together for that player.
        RateState state = states.computeIfAbsent(playerId, ignored -> new RateState(nowTick));
        synchronized (state) {
            if (nowTick - state.windowStartTick >= windowTicks) {
                state.windowStartTick = nowTick;
                state.count = 0;
            }
            // With a limit of 3 and a window of 20: calls at ticks 100, 101 and 102 pass, 103 is
            // refused, and 120 starts a new window and passes.
            if (state.count >= limit) {
                return false;
            }
            state.count++;
            return true;
        }
    }

    public void remove(UUID playerId) {
        states.remove(playerId);
    }

    /**
     * Counts players whose state stays in the map until remove is called for them.
     */
    public int trackedPlayers() {
        return states.size();
    }

    private static final class RateState {
        private long windowStartTick;
        private int count;

        private RateState(long windowStartTick) {
            this.windowStartTick = windowStartTick;
        }
    }
}
