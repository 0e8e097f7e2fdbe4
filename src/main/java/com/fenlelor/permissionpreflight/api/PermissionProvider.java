/*
 * Defines a source of permission answers; the service asks providers with a higher priority()
 * first and prefers them on full ties.
 */
package com.fenlelor.permissionpreflight.api;

public interface PermissionProvider {
    String getName();

    boolean isAvailable();

    PermissionResult check(PermissionContext context);

    int priority();
}
