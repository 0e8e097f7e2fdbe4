/*
 * Lists the kinds of player action a preflight check can be asked about, with a display label for
 * each and a flag for actions that change the world.
 */
package com.fenlelor.permissionpreflight.api;

public enum PermissionAction {
    BREAK_BLOCK,
    PLACE_BLOCK,
    USE_BLOCK,
    OPEN_CONTAINER,
    ENTITY_INTERACT,
    ATTACK_ENTITY,
    USE_ITEM_ON_BLOCK,
    UNKNOWN;

    /**
     * Any out-of-range ordinal falls back to UNKNOWN, so -1 or 8 both give UNKNOWN. Values map by
     * declaration order, so reordering the constants changes what a stored ordinal means.
     */
    public static PermissionAction fromOrdinal(int ordinal) {
        PermissionAction[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN;
    }

    public String displayName() {
        return switch (this) {
            case BREAK_BLOCK -> "break block";
            case PLACE_BLOCK -> "place block";
            case USE_BLOCK -> "use block";
            case OPEN_CONTAINER -> "open container";
            case ENTITY_INTERACT -> "interact with entity";
            case ATTACK_ENTITY -> "attack entity";
            case USE_ITEM_ON_BLOCK -> "use item on block";
            case UNKNOWN -> "unknown action";
        };
    }

    /**
     * Only these three count as world-changing; USE_BLOCK, OPEN_CONTAINER and both entity actions
     * return false.
     */
    public boolean modifiesWorld() {
        return this == BREAK_BLOCK || this == PLACE_BLOCK || this == USE_ITEM_ON_BLOCK;
    }
}
