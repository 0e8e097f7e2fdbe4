/*
 * Ranks how sure a provider is of its answer, with a numeric score that the service's merge
 * compares.
 */
package com.fenlelor.permissionpreflight.api;

public enum PermissionConfidence {
    /**
     * Scores run highest first, so OBSERVED (3) beats API_REPORTED (2), which beats INFERRED (1).
     */
    OBSERVED(3),
    API_REPORTED(2),
    INFERRED(1),
    UNKNOWN(0);

    private final int score;

    PermissionConfidence(int score) {
        this.score = score;
    }

    public int score() {
        return score;
    }

    /**
     * Ordinal and score differ: ordinal 0 is OBSERVED with score 3. Out-of-range ordinals give
     * UNKNOWN.
     */
    public static PermissionConfidence fromOrdinal(int ordinal) {
        PermissionConfidence[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN;
    }

    public String displayName() {
        return switch (this) {
            case OBSERVED -> "observed";
            case API_REPORTED -> "reported";
            case INFERRED -> "inferred";
            case UNKNOWN -> "unknown";
        };
    }
}
