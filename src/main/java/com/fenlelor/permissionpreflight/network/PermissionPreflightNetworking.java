/*
 * Owns the single channel for preflight messages, registers the three message types on it and
 * offers send helpers for each direction. register must run before any send. Both sides must
 * register in the same order, because each message's id comes from a shared counter. Request sends
 * report success as a boolean, debug-mode sends log and swallow failures, and response sends let
 * exceptions propagate to the caller.
 */
package com.fenlelor.permissionpreflight.network;

import com.fenlelor.permissionpreflight.PermissionPreflightMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Registers and sends Permission Preflight messages. Debug mode is sent but detailed handling is client-only. */
public final class PermissionPreflightNetworking {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Incremented once per registration, so the request, response and debug-mode messages receive
     * ids 0, 1 and 2 in that order.
     */
    private static int packetId;

    /**
     * On either side, a peer that reports version "1" is accepted, and so is a peer that lacks
     * this channel entirely.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(PermissionPreflightMod.MOD_ID, "main"),
        () -> PROTOCOL_VERSION,
        NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION::equals),
        NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION::equals)
    );

    private PermissionPreflightNetworking() {}

    public static void register() {
        CHANNEL.registerMessage(packetId++, PreflightRequestPacket.class,
            PreflightRequestPacket::encode,
            PreflightRequestPacket::decode,
            PreflightRequestPacket::handle);

        CHANNEL.registerMessage(packetId++, PreflightResponsePacket.class,
            PreflightResponsePacket::encode,
            PreflightResponsePacket::decode,
            PreflightResponsePacket::handle);

        CHANNEL.registerMessage(packetId++, DebugModePacket.class,
            DebugModePacket::encode,
            DebugModePacket::decode,
            DebugModePacket::handle);
    }

    /**
     * Returns false instead of throwing when the send fails, and logs the cause only at debug
     * level.
     */
    public static boolean sendToServer(PreflightRequestPacket packet) {
        try {
            CHANNEL.sendToServer(packet);
            return true;
        } catch (RuntimeException e) {
            PermissionPreflightMod.LOGGER.debug("Could not send preflight request to server", e);
            return false;
        }
    }

    /**
     * No exception handling here, unlike the other two helpers, so send failures reach the caller.
     */
    public static void sendToPlayer(ServerPlayer player, PreflightResponsePacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Failures are logged at debug level and otherwise ignored, so callers get no signal that the
     * flag was not delivered.
     */
    public static void sendDebugMode(ServerPlayer player, boolean enabled) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DebugModePacket(enabled));
        } catch (RuntimeException e) {
            PermissionPreflightMod.LOGGER.debug("Could not send preflight debug mode packet", e);
        }
    }
}
