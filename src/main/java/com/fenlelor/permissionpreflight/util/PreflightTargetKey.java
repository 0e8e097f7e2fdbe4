/*
 * Cache key built from a PermissionContext. Record equality compares all five components, so two
 * lookups match only when player, action, dimension, packed block position and entity id all
 * agree.
 */
package com.fenlelor.permissionpreflight.util;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionContext;

import java.util.UUID;

/**
 * Key identifying a player's action against a block or entity target in a dimension.
 */
public record PreflightTargetKey(
        UUID playerId,
        PermissionAction action,
        String dimension,
        Long blockPos,
        UUID entityId
) {
    public static PreflightTargetKey fromContext(PermissionContext context) {
        // A null dimension becomes the literal "unknown", so every such context shares one
        // dimension value.
        String dimension = context.dimension() == null
                ? "unknown"
                : context.dimension().m_135782_().toString();
        // Held as a boxed Long so an absent position stays null and still takes part in equals and
        // hashCode.
        Long blockPos = context.blockPos() == null ? null : context.blockPos().m_121878_();
        return new PreflightTargetKey(
                context.playerId(),
                context.action(),
                dimension,
                blockPos,
                context.entityId()
        );
    }
}
