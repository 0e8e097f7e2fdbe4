/*
 * Declares the mod's settings as one ForgeConfigSpec split into client, networking and providers
 * sections, and exposes each value through a static accessor. The static block defines every value
 * on a single builder and builds SPEC last. Accessors return the live value, or a hardcoded
 * fallback when the read throws IllegalStateException, so callers such as the command code can ask
 * for a setting at any time without handling that case. Every fallback equals the default given in
 * the matching define call.
 */
package com.fenlelor.permissionpreflight.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class PermissionPreflightConfig {
    /**
     * Assigned last in the static block, after every value below has been defined on the builder,
     * so it covers all of them.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * These handles are read only through the guarded accessors below, which turn an
     * IllegalStateException on read into a default.
     */
    private static final ForgeConfigSpec.BooleanValue ENABLE_OVERLAY;
    private static final ForgeConfigSpec.EnumValue<OverlayPosition> OVERLAY_POSITION;
    private static final ForgeConfigSpec.BooleanValue SHOW_ALLOWED;
    private static final ForgeConfigSpec.BooleanValue SHOW_UNKNOWN_IN_NORMAL_MODE;
    private static final ForgeConfigSpec.BooleanValue SHOW_PROVIDER_IN_DETAILED_MODE;
    private static final ForgeConfigSpec.BooleanValue SHOW_CONFIDENCE_IN_DETAILED_MODE;
    private static final ForgeConfigSpec.BooleanValue USE_COLOR_EMPHASIS;
    private static final ForgeConfigSpec.BooleanValue COMPACT_OVERLAY;
    private static final ForgeConfigSpec.IntValue MAX_REASON_LENGTH;
    private static final ForgeConfigSpec.BooleanValue ENABLE_CHAT_WARNINGS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_DETAILED_MODE_BY_DEFAULT;
    private static final ForgeConfigSpec.IntValue WARNING_COOLDOWN_TICKS;
    private static final ForgeConfigSpec.IntValue REQUEST_RATE_LIMIT_PER_SECOND;
    private static final ForgeConfigSpec.IntValue CACHE_TTL_TICKS;
    private static final ForgeConfigSpec.DoubleValue MAX_INTERACTION_REACH_BLOCKS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_VANILLA_PROVIDER;
    private static final ForgeConfigSpec.BooleanValue ENABLE_OBSERVATION_PROVIDER;
    private static final ForgeConfigSpec.BooleanValue ENABLE_CLAIM_ADAPTERS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // push and pop nest the keys that follow under a section, so this value's path is
        // client.enableOverlay. Each pop must come before the next push, or the next section would
        // nest inside this one.
        builder.push("client");
        ENABLE_OVERLAY = builder
                .comment("Show permission preflight hints near the crosshair.")
                .define("enableOverlay", true);
        OVERLAY_POSITION = builder
                .comment("Overlay placement. ABOVE_HOTBAR is least intrusive; NEAR_CROSSHAIR is closer to the target.")
                .defineEnum("overlayPosition", OverlayPosition.ABOVE_HOTBAR);
        SHOW_ALLOWED = builder
                .comment("Show ALLOWED results in normal overlay mode.")
                .define("showAllowed", false);
        SHOW_UNKNOWN_IN_NORMAL_MODE = builder
                .comment("Show UNKNOWN results even when detailed mode is off.")
                .define("showUnknownInNormalMode", false);
        SHOW_PROVIDER_IN_DETAILED_MODE = builder
                .comment("Show the selected provider name in detailed overlay mode.")
                .define("showProviderInDetailedMode", true);
        SHOW_CONFIDENCE_IN_DETAILED_MODE = builder
                .comment("Show confidence in detailed overlay mode.")
                .define("showConfidenceInDetailedMode", true);
        USE_COLOR_EMPHASIS = builder
                .comment("Use restrained status colors in the overlay. Labels are always shown for accessibility.")
                .define("useColorEmphasis", true);
        COMPACT_OVERLAY = builder
                .comment("Render the overlay as one compact line instead of status and reason lines.")
                .define("compactOverlay", false);
        // Range is 30 to 180 characters with a default of 90, and getInt falls back to the same
        // 90.
        MAX_REASON_LENGTH = builder
                .comment("Maximum reason text length shown in overlay, chat warnings, and command summaries.")
                .defineInRange("maxReasonLength", 90, 30, 180);
        ENABLE_CHAT_WARNINGS = builder
                .comment("Show a short rate-limited chat warning when the current preflight prediction is denied.")
                .define("enableChatWarnings", true);
        ENABLE_DETAILED_MODE_BY_DEFAULT = builder
                .comment("Start client overlay detailed mode enabled. Players can still toggle it with the keybind or /preflight debug.")
                .define("enableDetailedModeByDefault", false);
        // Range is 10 to 1200 ticks, default 60. At 20 ticks per second that is 0.5 s to 60 s,
        // with 3 s by default.
        WARNING_COOLDOWN_TICKS = builder
                .comment("Minimum ticks between repeated chat warnings for the same target/action.")
                .defineInRange("warningCooldownTicks", 60, 10, 1200);
        builder.pop();

        builder.push("networking");
        // Range is 1 to 20 with a default of 4; at 4 per second, requests average one per 250 ms.
        REQUEST_RATE_LIMIT_PER_SECOND = builder
                .comment("Maximum preflight requests per second per player.")
                .defineInRange("requestRateLimitPerSecond", 4, 1, 20);
        // Range is 1 to 200 ticks, default 20, which is 0.05 s up to 10 s with one second by
        // default.
        CACHE_TTL_TICKS = builder
                .comment("How long server-side preflight results stay cached, in ticks.")
                .defineInRange("cacheTtlTicks", 20, 1, 200);
        // Range is 1.0 to 16.0 blocks, default 6.0. /preflight here passes this value to
        // TargetingUtil as the search distance.
        MAX_INTERACTION_REACH_BLOCKS = builder
                .comment("Maximum server-side reach accepted for preflight target requests. Requests outside the current crosshair target are rejected.")
                .defineInRange("maxInteractionReachBlocks", 6.0D, 1.0D, 16.0D);
        builder.pop();

        builder.push("providers");
        ENABLE_VANILLA_PROVIDER = builder
                .comment("Enable vanilla game-rule and state checks.")
                .define("enableVanillaProvider", true);
        ENABLE_OBSERVATION_PROVIDER = builder
                .comment("Enable recent cancelled-event observation checks.")
                .define("enableObservationProvider", true);
        ENABLE_CLAIM_ADAPTERS = builder
                .comment("Allow optional claim adapter bridges when a real adapter is present. This build does not register skeleton adapters as functional providers.")
                .define("enableClaimAdapters", true);
        DEBUG_LOGGING = builder
                .comment("Log provider and networking details.")
                .define("debugLogging", false);
        builder.pop();

        // Built only after the last pop, so all three sections are closed and every value above is
        // part of SPEC.
        SPEC = builder.build();
    }

    private PermissionPreflightConfig() {
    }

    /**
     * Used by defineEnum for the overlayPosition key. ABOVE_HOTBAR is both the default there and
     * the fallback in overlayPosition().
     */
    public enum OverlayPosition {
        ABOVE_HOTBAR,
        NEAR_CROSSHAIR
    }

    /**
     * In this and every accessor below, the second argument mirrors the define default, so
     * changing a default means changing it in both places.
     */
    public static boolean enableOverlay() {
        return getBoolean(ENABLE_OVERLAY, true);
    }

    /**
     * Uses its own try block because there is no enum helper; an IllegalStateException on read
     * yields ABOVE_HOTBAR.
     */
    public static OverlayPosition overlayPosition() {
        try {
            return OVERLAY_POSITION.get();
        } catch (IllegalStateException ex) {
            return OverlayPosition.ABOVE_HOTBAR;
        }
    }

    public static boolean showAllowed() {
        return getBoolean(SHOW_ALLOWED, false);
    }

    public static boolean showUnknownInNormalMode() {
        return getBoolean(SHOW_UNKNOWN_IN_NORMAL_MODE, false);
    }

    public static boolean enableChatWarnings() {
        return getBoolean(ENABLE_CHAT_WARNINGS, true);
    }

    public static boolean showProviderInDetailedMode() {
        return getBoolean(SHOW_PROVIDER_IN_DETAILED_MODE, true);
    }

    public static boolean showConfidenceInDetailedMode() {
        return getBoolean(SHOW_CONFIDENCE_IN_DETAILED_MODE, true);
    }

    public static boolean useColorEmphasis() {
        return getBoolean(USE_COLOR_EMPHASIS, true);
    }

    public static boolean compactOverlay() {
        return getBoolean(COMPACT_OVERLAY, false);
    }

    /**
     * Callers get the configured value from the 30 to 180 range, or 90 when the read fails.
     */
    public static int maxReasonLength() {
        return getInt(MAX_REASON_LENGTH, 90);
    }

    public static boolean enableDetailedModeByDefault() {
        return getBoolean(ENABLE_DETAILED_MODE_BY_DEFAULT, false);
    }

    public static int warningCooldownTicks() {
        return getInt(WARNING_COOLDOWN_TICKS, 60);
    }

    public static int requestRateLimitPerSecond() {
        return getInt(REQUEST_RATE_LIMIT_PER_SECOND, 4);
    }

    public static int cacheTtlTicks() {
        return getInt(CACHE_TTL_TICKS, 20);
    }

    /**
     * Like every accessor, this reads the value fresh on each call, which is why /preflight reload
     * has nothing to refresh.
     */
    public static double maxInteractionReachBlocks() {
        return getDouble(MAX_INTERACTION_REACH_BLOCKS, 6.0D);
    }

    public static boolean enableVanillaProvider() {
        return getBoolean(ENABLE_VANILLA_PROVIDER, true);
    }

    public static boolean enableObservationProvider() {
        return getBoolean(ENABLE_OBSERVATION_PROVIDER, true);
    }

    public static boolean enableClaimAdapters() {
        return getBoolean(ENABLE_CLAIM_ADAPTERS, true);
    }

    public static boolean debugLogging() {
        return getBoolean(DEBUG_LOGGING, false);
    }

    /**
     * Only IllegalStateException is caught, so any other exception from get() still reaches the
     * caller.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ex) {
            return fallback;
        }
    }

    /**
     * Follows the same pattern as getBoolean for IntValue, and the Integer that get() returns is
     * unboxed to int.
     */
    private static int getInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ex) {
            return fallback;
        }
    }

    /**
     * Follows the same pattern for DoubleValue, and only maxInteractionReachBlocks uses it.
     */
    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ex) {
            return fallback;
        }
    }
}
