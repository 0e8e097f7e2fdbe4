/*
 * Answers a preflight query by running vanilla checks in a fixed order and returning the first
 * denial that applies. A null context, a level or player that is not the server type, an UNKNOWN
 * action, or a context with no target each give unknown before any check runs. Player checks come
 * first, then position checks for block targets, then a presence check for entity targets. A
 * result is allowed only when none of these applies, and then only with INFERRED confidence.
 */
package com.fenlelor.permissionpreflight.provider;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionConfidence;
import com.fenlelor.permissionpreflight.api.PermissionContext;
import com.fenlelor.permissionpreflight.api.PermissionProvider;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Observable vanilla-only checks.
 */
public final class VanillaPermissionProvider implements PermissionProvider {
    private static final String NAME = "Vanilla";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isAvailable() {
        return PermissionPreflightConfig.enableVanillaProvider();
    }

    @Override
    public PermissionResult check(PermissionContext context) {
        if (context == null) {
            return PermissionResult.unknown(NAME, "Vanilla checks require a permission context.");
        }
        // Pattern variables bind level and player for the rest of the method.
        if (!(context.level() instanceof ServerLevel level)
                || !(context.player() instanceof ServerPlayer player)) {
            return PermissionResult.unknown(NAME, "Vanilla checks require server context.");
        }
        PermissionAction action = context.action();
        if (action == PermissionAction.UNKNOWN) {
            return PermissionResult.unknown(NAME, "No specific action was provided for vanilla checks.");
        }
        if (context.blockPos() == null && context.targetEntity() == null) {
            return PermissionResult.unknown(NAME, "No block or entity is targeted.");
        }

        // Runs before the game-mode rules, so when m_5833_ is true the player is denied for every
        // action, including actions that do not modify the world.
        if (player.m_5833_()) {
            return PermissionResult.denied(
                    NAME,
                    PermissionConfidence.API_REPORTED,
                    "spectator mode cannot interact with this target."
            );
        }

        GameType gameType = player.f_8941_.m_9290_();
        // Adventure mode denies only actions whose modifiesWorld is true; other actions continue
        // to the next checks.
        if (gameType == GameType.ADVENTURE && action.modifiesWorld()) {
            return PermissionResult.denied(
                    NAME,
                    PermissionConfidence.API_REPORTED,
                    "adventure mode restricts block modification."
            );
        }
        // A second, general gate on world-modifying actions based on m_36326_, reported with its
        // own reason text.
        if (!player.m_36326_() && action.modifiesWorld()) {
            return PermissionResult.denied(
                    NAME,
                    PermissionConfidence.API_REPORTED,
                    "your current game mode cannot modify blocks here."
            );
        }

        BlockPos pos = context.blockPos();
        if (pos != null) {
            // The lower bound is inclusive and the upper bound exclusive: with bounds of -64 and
            // 320, y = 319 passes and y = 320 is denied.
            if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
                return PermissionResult.denied(
                        NAME,
                        PermissionConfidence.API_REPORTED,
                        "target is outside the build height."
                );
            }
            if (!level.m_6857_().m_61937_(pos)) {
                return PermissionResult.denied(
                        NAME,
                        PermissionConfidence.API_REPORTED,
                        "target is outside the world border."
                );
            }
            // Spawn protection denies only when affectsProtectedSpawn also lists the action, so
            // entity actions at a protected position do not stop here.
            if (level.m_7654_().m_7762_(level, pos, player) && affectsProtectedSpawn(action)) {
                return PermissionResult.denied(
                        NAME,
                        PermissionConfidence.API_REPORTED,
                        "vanilla spawn protection applies here."
                );
            }
            BlockState state = context.targetBlockState();
            // TargetingUtil.contextFor stores a null state when m_46805_ is false for the
            // position, so the answer is unknown rather than allowed.
            if (state == null) {
                return PermissionResult.unknown(NAME, "target block is not loaded on the server.");
            }
            // When m_60795_ is true, only actions that need an existing block become unknown;
            // PLACE_BLOCK and USE_ITEM_ON_BLOCK go on to the allowed result.
            if (state.m_60795_()
                    && (action == PermissionAction.BREAK_BLOCK
                    || action == PermissionAction.USE_BLOCK
                    || action == PermissionAction.OPEN_CONTAINER)) {
                return PermissionResult.unknown(NAME, "the targeted block no longer exists.");
            }
        }

        Entity targetEntity = context.targetEntity();
        // An entity for which m_6084_ is false gives unknown instead of a judgement.
        if (targetEntity != null && !targetEntity.m_6084_()) {
            return PermissionResult.unknown(NAME, "the targeted entity is no longer present.");
        }

        return PermissionResult.allowed(
                NAME,
                PermissionConfidence.INFERRED,
                "vanilla checks did not find a restriction; protection mods may still deny."
        );
    }

    /**
     * Actions checked against spawn protection; ENTITY_INTERACT and ATTACK_ENTITY are absent, so
     * they never get this denial.
     */
    private static boolean affectsProtectedSpawn(PermissionAction action) {
        return action == PermissionAction.BREAK_BLOCK
                || action == PermissionAction.PLACE_BLOCK
                || action == PermissionAction.USE_BLOCK
                || action == PermissionAction.OPEN_CONTAINER
                || action == PermissionAction.USE_ITEM_ON_BLOCK;
    }

    @Override
    public int priority() {
        return 100;
    }
}
