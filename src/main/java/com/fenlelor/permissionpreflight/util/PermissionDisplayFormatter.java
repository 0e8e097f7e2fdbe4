/*
 * Turns a PermissionResult and an action into short display strings for the overlay, command
 * output and debug lines. Each public entry point replaces a null result with the same unknown
 * result, and a null action, status or confidence with its UNKNOWN constant, so callers always get
 * text back. Reason text passes through PermissionResult.sanitizeText and then truncate, which
 * caps the length and adds a trailing ellipsis. overlayContent collects its lines into an
 * OverlayContent that also carries the result's status.
 */
package com.fenlelor.permissionpreflight.util;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionConfidence;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.api.PermissionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds short, client-safe preflight labels and sanitized provider text.
 */
public final class PermissionDisplayFormatter {
    private static final int MAX_DEBUG_LINE_LENGTH = 120;

    private PermissionDisplayFormatter() {
    }

    public static OverlayContent overlayContent(
            PermissionResult result,
            PermissionAction action,
            boolean detailed,
            boolean compact,
            boolean showProvider,
            boolean showConfidence,
            int maxReasonLength,
            boolean cached,
            String providerTrace
    ) {
        PermissionResult safeResult = result == null
                ? PermissionResult.unknown("Permission Preflight", "no provider could verify this")
                : result;
        PermissionAction safeAction = action == null ? PermissionAction.UNKNOWN : action;
        // Floored at 20 so a zero or negative configured length still leaves room for a short
        // reason.
        int reasonLength = Math.max(20, maxReasonLength);
        String statusLine = "Preflight: " + statusLabel(safeResult.status());
        String reason = reasonLine(safeResult, reasonLength);

        List<String> lines = new ArrayList<>();
        // Compact mode joins status and reason into one line capped at 140 characters; otherwise
        // each gets its own line and a blank reason adds no line.
        if (compact) {
            lines.add(truncate(statusLine + (reason.isBlank() ? "" : " - " + reason), 140));
        } else {
            lines.add(statusLine);
            if (!reason.isBlank()) {
                lines.add(reason);
            }
        }

        // The debug line always ends with "cached" or "fresh"; the provider and confidence parts
        // are optional, and the whole line is capped at MAX_DEBUG_LINE_LENGTH.
        if (detailed) {
            StringBuilder meta = new StringBuilder("Action: ").append(actionLabel(safeAction));
            if (showProvider && !safeResult.providerName().isBlank()) {
                meta.append(" | Provider: ").append(safeResult.providerName());
            }
            if (showConfidence) {
                meta.append(" | Confidence: ").append(confidenceLabel(safeResult.confidence()));
            }
            meta.append(" | ").append(cached ? "cached" : "fresh");
            lines.add(truncate(meta.toString(), MAX_DEBUG_LINE_LENGTH));

            // The trace is sanitized with an empty fallback, so when it comes back blank no
            // Providers line is added.
            String trace = PermissionResult.sanitizeText(providerTrace, "", MAX_DEBUG_LINE_LENGTH);
            if (!trace.isBlank()) {
                lines.add("Providers: " + trace);
            }
        }
        // List.copyOf gives an unmodifiable list that later edits to lines cannot change.
        return new OverlayContent(List.copyOf(lines), safeResult.status());
    }

    public static String commandSummary(PermissionResult result, PermissionAction action, int maxReasonLength) {
        PermissionResult safeResult = result == null
                ? PermissionResult.unknown("Permission Preflight", "no provider could verify this")
                : result;
        PermissionAction safeAction = action == null ? PermissionAction.UNKNOWN : action;
        // The limit is not floored here, because reasonLine applies its own floor of 20.
        String reason = reasonLine(safeResult, maxReasonLength);
        return "Preflight: " + statusLabel(safeResult.status())
                + " | Action: " + actionLabel(safeAction)
                + (reason.isBlank() ? "" : " | Reason: " + reason);
    }

    public static String providerDebugSummary(PermissionResult result, PermissionAction action) {
        PermissionResult safeResult = result == null
                ? PermissionResult.unknown("Permission Preflight", "no provider could verify this")
                : result;
        PermissionAction safeAction = action == null ? PermissionAction.UNKNOWN : action;
        return "Selected provider: " + safeResult.providerName()
                + " | Action: " + actionLabel(safeAction)
                + " | Confidence: " + confidenceLabel(safeResult.confidence())
                + " | Status: " + statusLabel(safeResult.status());
    }

    public static String reasonLine(PermissionResult result, int maxReasonLength) {
        PermissionResult safeResult = result == null
                ? PermissionResult.unknown("Permission Preflight", "no provider could verify this")
                : result;
        // Only UNKNOWN results pass a non-empty fallback to sanitizeText; for allowed or denied
        // results the fallback is empty, and callers check isBlank before adding a reason.
        String fallback = safeResult.status() == PermissionStatus.UNKNOWN
                ? "no provider could verify this"
                : "";
        // The same floored limit goes both to sanitizeText and to truncate, so the returned reason
        // is at most that many characters.
        return truncate(
                PermissionResult.sanitizeText(safeResult.reason(), fallback, Math.max(20, maxReasonLength)),
                Math.max(20, maxReasonLength)
        );
    }

    public static String warningLine(PermissionResult result, int maxReasonLength) {
        // The prefix is added after truncation, so the full line can be longer than
        // maxReasonLength by the prefix's length.
        return "Preflight: likely denied - " + reasonLine(result, maxReasonLength);
    }

    public static String statusLabel(PermissionStatus status) {
        PermissionStatus safeStatus = status == null ? PermissionStatus.UNKNOWN : status;
        return safeStatus.displayName();
    }

    public static String actionLabel(PermissionAction action) {
        PermissionAction safeAction = action == null ? PermissionAction.UNKNOWN : action;
        return safeAction.displayName();
    }

    public static String confidenceLabel(PermissionConfidence confidence) {
        PermissionConfidence safeConfidence = confidence == null ? PermissionConfidence.UNKNOWN : confidence;
        return safeConfidence.displayName();
    }

    public static String truncate(String value, int maxLength) {
        // If the sanitized text is still longer than maxLength, the tail becomes "...": with
        // maxLength 10 and 14 characters, 7 characters are kept plus three dots, giving 10.
        String sanitized = PermissionResult.sanitizeText(value, "", Math.max(1, maxLength));
        if (sanitized.length() <= maxLength) {
            return sanitized;
        }
        return sanitized.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    public record OverlayContent(List<String> lines, PermissionStatus status) {
        public boolean isEmpty() {
            // A null list counts as empty because the record does not reject null.
            return lines == null || lines.isEmpty();
        }
    }
}
