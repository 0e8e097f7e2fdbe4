/*
 * Registers the /preflight command tree and runs its three subcommands against the shared
 * permission service. The here branch finds what the calling player is looking at within the
 * configured reach and maps it to a PermissionAction. It then builds a PermissionContext and sends
 * the service's result back as chat text. debug flips the per-player flag kept by
 * PreflightDebugManager and mirrors it to the client, and reload only acknowledges. here and debug
 * both look up that flag by the player's id, so toggling debug changes what here prints
 * afterwards.
 */
package com.fenlelor.permissionpreflight.command;

import com.fenlelor.permissionpreflight.PermissionPreflightMod;
import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionContext;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;
import com.fenlelor.permissionpreflight.network.PermissionPreflightNetworking;
import com.fenlelor.permissionpreflight.util.PermissionDisplayFormatter;
import com.fenlelor.permissionpreflight.util.PreflightDebugManager;
import com.fenlelor.permissionpreflight.util.TargetingUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class PermissionPreflightCommands {
    private PermissionPreflightCommands() {
    }

    /**
     * Builds one literal root with three literal children. Only the reload child carries a
     * requires predicate, so here and debug have no check of their own beyond what the root
     * accepts.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("preflight")
                .then(Commands.m_82127_("here")
                        .executes(context -> runHere(context.getSource())))
                .then(Commands.m_82127_("debug")
                        .executes(context -> toggleDebug(context.getSource())))
                .then(Commands.m_82127_("reload")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> reload(context.getSource()))));
    }

    /**
     * Returns 1 after reporting a result, or 0 when nothing is targeted; Brigadier treats this
     * number as the command's result. A CommandSyntaxException thrown while getting the player
     * reaches the sender as a command error.
     */
    private static int runHere(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        TargetingUtil.Target target = TargetingUtil.findServerTarget(player, PermissionPreflightConfig.maxInteractionReachBlocks());
        // A miss returns before any check, so the service never gets a context without a target.
        if (target.type() == TargetingUtil.Type.MISS) {
            source.m_81352_(Component.m_237115_("permission_preflight.command.no_target"));
            return 0;
        }
        // Entity targets always map to ENTITY_INTERACT. Block targets let TargetingUtil choose the
        // action from the block at target.blockPos() and the player values passed with it.
        PermissionAction action = target.type() == TargetingUtil.Type.ENTITY
                ? PermissionAction.ENTITY_INTERACT
                : TargetingUtil.actionForBlock(player.m_9236_(), target.blockPos(), player.m_21205_());
        // blockPos, side and entity are passed together whatever the target type, and contextFor
        // decides which of them apply.
        PermissionContext permissionContext = TargetingUtil.contextFor(player, action, target.blockPos(), target.side(), target.entity());
        PermissionResult result = PermissionPreflightMod.SERVICE.check(permissionContext);
        // The same maxReasonLength that caps overlay and warning text goes to the formatter here,
        // so command output keeps to that limit.
        source.m_288197_(() -> Component.m_237113_(PermissionDisplayFormatter.commandSummary(
                result,
                action,
                PermissionPreflightConfig.maxReasonLength())), false);
        // These extra lines appear only for players whose flag is on, and that flag is the one
        // /preflight debug toggles.
        if (PreflightDebugManager.isEnabled(player.m_20148_())) {
            source.m_288197_(() -> Component.m_237113_(PermissionDisplayFormatter.providerDebugSummary(result, action)), false);
            String providers = result.detail("providers");
            // A blank providers detail is skipped rather than printed as an empty label.
            if (!providers.isBlank()) {
                source.m_288197_(() -> Component.m_237113_("Providers: " + providers), false);
            }
        }
        return 1;
    }

    private static int toggleDebug(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // The toggle runs first, so the value sent to the client and the message chosen below both
        // reflect the new state, not the old one.
        boolean enabled = PreflightDebugManager.toggle(player.m_20148_());
        PermissionPreflightNetworking.sendDebugMode(player, enabled);
        source.m_288197_(() -> Component.m_237115_(enabled
                ? "permission_preflight.command.debug.enabled"
                : "permission_preflight.command.debug.disabled"), false);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        // No-op hook: config values are read through the config accessors on each use.
        source.m_288197_(() -> Component.m_237115_("permission_preflight.command.reload"), true);
        return 1;
    }
}
