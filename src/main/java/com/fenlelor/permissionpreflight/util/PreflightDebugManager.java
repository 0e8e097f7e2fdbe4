/*
 * Holds a concurrent set of player ids that have verbose debug lines turned on; toggle flips a
 * player's membership and returns the new state, isEnabled reads it, and remove clears it.
 */
package com.fenlelor.permissionpreflight.util;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores which players currently have verbose preflight debug lines enabled.
 */
public final class PreflightDebugManager {
    private static final Set<UUID> DEBUG_PLAYERS = ConcurrentHashMap.newKeySet();

    private PreflightDebugManager() {
    }

    public static boolean toggle(UUID playerId) {
        // remove returns true only if the id was present, so this one call both tests and
        // disables; otherwise the id is added and true is returned.
        if (DEBUG_PLAYERS.remove(playerId)) {
            return false;
        }
        DEBUG_PLAYERS.add(playerId);
        return true;
    }

    public static boolean isEnabled(UUID playerId) {
        return DEBUG_PLAYERS.contains(playerId);
    }

    public static void remove(UUID playerId) {
        DEBUG_PLAYERS.remove(playerId);
    }
}
