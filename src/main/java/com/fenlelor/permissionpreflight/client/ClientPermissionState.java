/*
 * Holds the client's copy of the latest server preflight answer and decides what it shows.
 * ClientEvents sets the current TargetKey each tick, and accept stores responses. The overlay
 * text, its colour and the chat warning all read latestForCurrentTarget, which returns the answer
 * only while its key equals the current target and it is at most cacheTtlTicks + 10 ticks old.
 * Detail mode is seeded from config on first use, and changing it raises a refresh flag that
 * ClientEvents consumes. Times are player tick counts, so forgetPlayerTicks must run whenever the
 * player entity changes.
 */
package com.fenlelor.permissionpreflight.client;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionStatus;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;
import com.fenlelor.permissionpreflight.network.PreflightResponsePacket;
import com.fenlelor.permissionpreflight.util.PermissionDisplayFormatter;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientPermissionState {

    /**
     * The answer and its key are stored together, so matching compares keys and never re-derives
     * them from the packet.
     */
    private static PreflightResponsePacket latestResponse;
    private static TargetKey latestResponseKey;
    private static TargetKey currentTargetKey;
    private static boolean detailed;
    private static boolean initializedFromConfig;
    private static boolean refreshRequested;
    private static int latestReceivedTick = -200;
    /**
     * Set 60 ticks ahead by markServerUnavailable and reset to 0 by any response; while the tick
     * count is at or before it, detail mode shows the unavailable notice.
     */
    private static int serverUnavailableUntilTick;
    /**
     * The warning tick and key together form a per-target cooldown for chat warnings.
     */
    private static int lastWarningTick = -200;
    private static TargetKey lastWarningKey;

    private ClientPermissionState() {
    }

    public static void accept(PreflightResponsePacket packet) {
        latestResponse = packet;
        latestResponseKey = TargetKey.fromResponse(packet);
        Minecraft minecraft = Minecraft.m_91087_();
        // Ticks come from the player's tick count and fall back to 0 with no player; the tick
        // handler forgets them when the player entity changes.
        latestReceivedTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        // A response shows the server answers, so any pending unavailable window is closed.
        serverUnavailableUntilTick = 0;
    }

    /**
     * Drops the answer, the unavailable window and the warning cooldown, which were timed by the
     * ticks of a player entity that is gone.
     */
    public static void forgetPlayerTicks() {
        // Clearing lastWarningKey lets the next denial warn at once, whatever lastWarningTick
        // holds from the old tick count.
        latestResponse = null;
        serverUnavailableUntilTick = 0;
        lastWarningKey = null;
    }

    public static void setCurrentTarget(TargetKey targetKey) {
        // Detail mode is seeded from config here as well, so it is set before anything reads the
        // target.
        ensureInitializedFromConfig();
        currentTargetKey = targetKey;
    }

    public static void markServerUnavailable() {
        Minecraft minecraft = Minecraft.m_91087_();
        int now = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        serverUnavailableUntilTick = now + 60;
    }

    public static boolean toggleDetailed() {
        return setDetailed(!detailed(), true);
    }

    public static boolean setDetailed(boolean value, boolean showFeedback) {
        ensureInitializedFromConfig();
        detailed = value;
        // The raised flag makes ClientEvents send a fresh request at its next allowed tick, so the
        // shown answer follows the new mode.
        refreshRequested = true;

        Minecraft minecraft = Minecraft.m_91087_();
        if (showFeedback && minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(
                    Component.m_237115_(detailed
                            ? "permission_preflight.message.detail.enabled"
                            : "permission_preflight.message.detail.disabled"),
                    true
            );
        }

        return detailed;
    }

    public static boolean detailed() {
        ensureInitializedFromConfig();
        return detailed;
    }

    /**
     * Reading clears the flag, so each toggle forces at most one extra request.
     */
    public static boolean consumeRefreshRequested() {
        boolean value = refreshRequested;
        refreshRequested = false;
        return value;
    }

    public static PreflightResponsePacket latestForCurrentTarget() {
        if (latestResponse == null || currentTargetKey == null || !currentTargetKey.equals(latestResponseKey)) {
            return null;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int now = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        // Example with a TTL of 100: an answer received at tick 500 is returned up to tick 610 and
        // dropped from 611.
        if (now - latestReceivedTick > PermissionPreflightConfig.cacheTtlTicks() + 10) {
            return null;
        }

        return latestResponse;
    }

    public static PermissionDisplayFormatter.OverlayContent overlayContent() {
        if (!PermissionPreflightConfig.enableOverlay()) {
            return null;
        }

        PreflightResponsePacket packet = latestForCurrentTarget();
        if (packet == null) {
            Minecraft minecraft = Minecraft.m_91087_();
            int now = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
            // The unavailable notice needs detail mode and a target; in normal mode a missing
            // answer shows nothing.
            if (detailed() && currentTargetKey != null && now <= serverUnavailableUntilTick) {
                return new PermissionDisplayFormatter.OverlayContent(
                        List.of("Preflight: Unknown", "server support unavailable"),
                        PermissionStatus.UNKNOWN
                );
            }
            return null;
        }

        // DENIED and PARTIAL always pass; ALLOWED and UNKNOWN pass only by config or in detail
        // mode.
        if (!shouldShow(packet.status())) {
            return null;
        }

        return PermissionDisplayFormatter.overlayContent(
                packet.asResult(),
                packet.action(),
                detailed(),
                PermissionPreflightConfig.compactOverlay(),
                PermissionPreflightConfig.showProviderInDetailedMode(),
                PermissionPreflightConfig.showConfidenceInDetailedMode(),
                PermissionPreflightConfig.maxReasonLength(),
                packet.cached(),
                packet.debugDetails()
        );
    }

    public static int overlayColor() {
        if (!PermissionPreflightConfig.useColorEmphasis()) {
            return 0xFFEDEDED;
        }

        PreflightResponsePacket packet = latestForCurrentTarget();
        // With no matching answer the colour is the same grey as UNKNOWN.
        if (packet == null) {
            return 0xFFB8B9CC;
        }

        return switch (packet.status()) {
            case ALLOWED -> 0xFF8FD694;
            case DENIED -> 0xFFFF7A7A;
            case PARTIAL -> 0xFFFFC857;
            case UNKNOWN -> 0xFFB8B9CC;
        };
    }

    public static void warnIfDenied(PermissionAction attemptedAction) {
        if (!PermissionPreflightConfig.enableChatWarnings()) {
            return;
        }

        PreflightResponsePacket packet = latestForCurrentTarget();
        if (packet == null || packet.status() != PermissionStatus.DENIED) {
            return;
        }
        // An UNKNOWN attempt matches any stored action; a known attempt must equal the action the
        // answer was for.
        if (attemptedAction != PermissionAction.UNKNOWN && packet.action() != attemptedAction) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        int now = minecraft.f_91074_.f_19797_;
        TargetKey warningKey = currentTargetKey;
        // Only repeats on the same target are held back by the cooldown; a different or null
        // target warns at once.
        if (warningKey != null && warningKey.equals(lastWarningKey)
                && now - lastWarningTick < PermissionPreflightConfig.warningCooldownTicks()) {
            return;
        }

        lastWarningTick = now;
        lastWarningKey = warningKey;

        minecraft.f_91074_.m_5661_(
                Component.m_237110_(
                        "permission_preflight.message.warning.denied",
                        PermissionDisplayFormatter.reasonLine(packet.asResult(), PermissionPreflightConfig.maxReasonLength())
                ),
                false
        );
    }

    private static boolean shouldShow(PermissionStatus status) {
        return switch (status) {
            case DENIED, PARTIAL -> true;
            case ALLOWED -> PermissionPreflightConfig.showAllowed() || detailed();
            case UNKNOWN -> PermissionPreflightConfig.showUnknownInNormalMode() || detailed();
        };
    }

    /**
     * Runs once, so later config changes to the default don't override a mode the player has
     * chosen.
     */
    private static void ensureInitializedFromConfig() {
        if (!initializedFromConfig) {
            detailed = PermissionPreflightConfig.enableDetailedModeByDefault();
            initializedFromConfig = true;
        }
    }

    /**
     * Block position and entity id are boxed so an absent part is null and record equality treats
     * two keys with the same action and no target as equal.
     */
    public record TargetKey(
            PermissionAction action,
            Long blockPos,
            Integer entityNetworkId
    ) {
        public static TargetKey block(PermissionAction action, long blockPos) {
            return new TargetKey(action, blockPos, null);
        }

        public static TargetKey entity(PermissionAction action, int entityNetworkId) {
            return new TargetKey(action, null, entityNetworkId);
        }

        /**
         * Mirrors ClientTarget.toStateKey: block first, then a non-negative entity id, else action
         * only, so an answer's key matches the key of its request.
         */
        public static TargetKey fromResponse(PreflightResponsePacket packet) {
            if (packet.hasBlock()) {
                return block(packet.action(), packet.blockPos().m_121878_());
            }
            if (packet.entityNetworkId() >= 0) {
                return entity(packet.action(), packet.entityNetworkId());
            }
            return new TargetKey(packet.action(), null, null);
        }
    }
}
