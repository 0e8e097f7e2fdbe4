/*
 * Lists the four outcomes a permission check can have, with a display label for each.
 */
package com.fenlelor.permissionpreflight.api;

public enum PermissionStatus {
    ALLOWED,
    DENIED,
    UNKNOWN,
    PARTIAL;

    /**
     * Ordinals follow declaration order: ALLOWED 0, DENIED 1, UNKNOWN 2, PARTIAL 3; anything else
     * gives UNKNOWN.
     */
    public static PermissionStatus fromOrdinal(int ordinal) {
        PermissionStatus[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN;
    }

    /**
     * compactMessage uses these labels as its prefix for every status except DENIED.
     */
    public String displayName() {
        return switch (this) {
            case ALLOWED -> "Allowed";
            case DENIED -> "Denied";
            case UNKNOWN -> "Unknown";
            case PARTIAL -> "Partial";
        };
    }
}
