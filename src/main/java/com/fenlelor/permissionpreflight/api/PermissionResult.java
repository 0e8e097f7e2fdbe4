/*
 * Holds an immutable answer to a permission check: a status, a confidence, the provider's name, a
 * reason, optional owner and claim names, and an ordered map of text details. Every text field
 * passes through sanitizeText in the Builder, which collapses whitespace, applies a fallback and
 * cuts the text to a length limit. The static factories cover the common status and confidence
 * pairs. withDetail and withDetails never change an instance; they copy it into a new Builder, add
 * the entries and build a new result. compactMessage gives a player-facing line, and debugSummary
 * gives the one-line form that the service joins into its providers trace.
 */
package com.fenlelor.permissionpreflight.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PermissionResult {
    /**
     * Length caps applied by sanitizeText: reasons 220, provider, owner and claim names 80, detail
     * values 700; detail keys use a separate cap of 60.
     */
    public static final int MAX_REASON_LENGTH = 220;
    public static final int MAX_PROVIDER_LENGTH = 80;
    public static final int MAX_DETAIL_LENGTH = 700;

    private final PermissionStatus status;
    private final String reason;
    private final String providerName;
    private final PermissionConfidence confidence;
    private final String ownerName;
    private final String claimName;
    private final Map<String, String> details;

    private PermissionResult(Builder builder) {
        this.status = builder.status == null ? PermissionStatus.UNKNOWN : builder.status;
        this.reason = builder.reason;
        this.providerName = builder.providerName;
        this.confidence = builder.confidence;
        this.ownerName = builder.ownerName;
        this.claimName = builder.claimName;
        // The builder's map is copied into a LinkedHashMap before wrapping, so insertion order is
        // kept and later changes to the builder cannot reach this result.
        this.details = Collections.unmodifiableMap(new LinkedHashMap<>(builder.details));
    }

    public static Builder builder(PermissionStatus status, String providerName) {
        return new Builder(status, providerName);
    }

    public static PermissionResult allowed(String providerName, PermissionConfidence confidence, String reason) {
        return builder(PermissionStatus.ALLOWED, providerName)
                .confidence(confidence)
                .reason(reason)
                .build();
    }

    public static PermissionResult denied(String providerName, PermissionConfidence confidence, String reason) {
        return builder(PermissionStatus.DENIED, providerName)
                .confidence(confidence)
                .reason(reason)
                .build();
    }

    public static PermissionResult partial(String providerName, PermissionConfidence confidence, String reason) {
        return builder(PermissionStatus.PARTIAL, providerName)
                .confidence(confidence)
                .reason(reason)
                .build();
    }

    public static PermissionResult unknown(String providerName, String reason) {
        return builder(PermissionStatus.UNKNOWN, providerName)
                .confidence(PermissionConfidence.UNKNOWN)
                .reason(reason)
                .build();
    }

    public PermissionStatus status() {
        return status;
    }

    public String reason() {
        return reason;
    }

    public String providerName() {
        return providerName;
    }

    public PermissionConfidence confidence() {
        return confidence;
    }

    public String ownerName() {
        return ownerName;
    }

    public String claimName() {
        return claimName;
    }

    public Map<String, String> details() {
        return details;
    }

    /**
     * A missing key gives an empty string, not null.
     */
    public String detail(String key) {
        return details.getOrDefault(key, "");
    }

    /**
     * PARTIAL counts as answered; only UNKNOWN does not.
     */
    public boolean answered() {
        return status != PermissionStatus.UNKNOWN;
    }

    /**
     * Putting an existing key again replaces its value but keeps its original position in the map.
     * A blank value is dropped by the builder, so this cannot remove a detail.
     */
    public PermissionResult withDetail(String key, String value) {
        Builder builder = copyBuilder();
        builder.detail(key, value);
        return builder.build();
    }

    public PermissionResult withDetails(Map<String, String> extraDetails) {
        Builder builder = copyBuilder();
        if (extraDetails != null) {
            extraDetails.forEach(builder::detail);
        }
        return builder.build();
    }

    /**
     * ALLOWED with reason "x" gives "Preflight: Allowed: x", and with no reason "Preflight:
     * Allowed."; DENIED is softened to "Likely denied".
     */
    public String compactMessage() {
        String prefix = status.displayName();
        if (status == PermissionStatus.DENIED) {
            prefix = "Likely denied";
        }

        if (reason != null && !reason.isBlank()) {
            return "Preflight: " + prefix + ": " + reason;
        }
        return "Preflight: " + prefix + ".";
    }

    /**
     * Uses the enum constant names, not the display names, giving "name DENIED/OBSERVED: reason".
     * reason is never null, because the Builder defaults it to "" and sanitizeText never returns
     * null.
     */
    public String debugSummary() {
        StringBuilder builder = new StringBuilder();
        builder.append(providerName)
                .append(" ")
                .append(status)
                .append("/")
                .append(confidence);
        if (!reason.isBlank()) {
            builder.append(": ").append(reason);
        }
        return sanitizeText(builder.toString(), "", MAX_DETAIL_LENGTH);
    }

    /**
     * The copied values are already sanitized and within their limits, so passing them through the
     * setters again leaves them unchanged.
     */
    private Builder copyBuilder() {
        Builder builder = builder(status, providerName)
                .confidence(confidence)
                .reason(reason)
                .ownerName(ownerName)
                .claimName(claimName);
        details.forEach(builder::detail);
        return builder;
    }

    /**
     * Whitespace runs become single spaces and the ends are trimmed, and a blank result is
     * replaced by the fallback cleaned the same way. Text longer than maxLength is cut to
     * maxLength - 3 characters plus "...", so with a limit of 10, a 12-character value keeps 7
     * characters and then "...". A maxLength of 0 or less turns off truncation.
     */
    public static String sanitizeText(String value, String fallback, int maxLength) {
        String sanitized = value == null ? "" : value.replaceAll("\\s+", " ").trim();
        if (sanitized.isBlank()) {
            sanitized = fallback == null ? "" : fallback.replaceAll("\\s+", " ").trim();
        }
        if (maxLength > 0 && sanitized.length() > maxLength) {
            return sanitized.substring(0, Math.max(0, maxLength - 3)) + "...";
        }
        return sanitized;
    }

    /**
     * Any field not set stays at its default: empty reason, owner and claim names, UNKNOWN
     * confidence and no details.
     */
    public static final class Builder {
        private final PermissionStatus status;
        private final String providerName;
        private String reason = "";
        private PermissionConfidence confidence = PermissionConfidence.UNKNOWN;
        private String ownerName = "";
        private String claimName = "";
        private final Map<String, String> details = new LinkedHashMap<>();

        private Builder(PermissionStatus status, String providerName) {
            this.status = status == null ? PermissionStatus.UNKNOWN : status;
            // A null or blank provider name becomes "Unknown provider".
            this.providerName = sanitizeText(providerName, "Unknown provider", MAX_PROVIDER_LENGTH);
        }

        public Builder reason(String reason) {
            this.reason = sanitizeText(reason, "", MAX_REASON_LENGTH);
            return this;
        }

        public Builder confidence(PermissionConfidence confidence) {
            this.confidence = confidence == null ? PermissionConfidence.UNKNOWN : confidence;
            return this;
        }

        public Builder ownerName(String ownerName) {
            this.ownerName = sanitizeText(ownerName, "", MAX_PROVIDER_LENGTH);
            return this;
        }

        public Builder claimName(String claimName) {
            this.claimName = sanitizeText(claimName, "", MAX_PROVIDER_LENGTH);
            return this;
        }

        /**
         * The key is capped at 60 characters, and an entry whose key or value is blank after
         * cleaning is dropped without notice.
         */
        public Builder detail(String key, String value) {
            String sanitizedKey = sanitizeText(key, "", 60);
            String sanitizedValue = sanitizeText(value, "", MAX_DETAIL_LENGTH);
            if (!sanitizedKey.isBlank() && !sanitizedValue.isBlank()) {
                details.put(sanitizedKey, sanitizedValue);
            }
            return this;
        }

        public PermissionResult build() {
            return new PermissionResult(this);
        }
    }
}
