/*
 * Carries one debug-mode flag from server to client. encode writes one boolean and decode reads it
 * back. handle sends the flag to the main thread, and only the client distribution applies it, by
 * passing it to ClientPermissionState through reflection.
 */
package com.fenlelor.permissionpreflight.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Client-only debug mode synchronization from server to client. */
public final class DebugModePacket {
    private final boolean enabled;

    public DebugModePacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(DebugModePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static DebugModePacket decode(FriendlyByteBuf buf) {
        return new DebugModePacket(buf.readBoolean());
    }

    public static void handle(DebugModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued so it runs on the main thread instead of the network thread. On a
        // dedicated server the client-only branch does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> applyOnClient(msg.enabled)));
        context.setPacketHandled(true);
    }

    private static void applyOnClient(boolean enabled) {
        try {
            // The class is looked up by name, so this class holds no direct reference to client
            // code. A missing class or method is rethrown as an IllegalStateException.
            Class<?> state = Class.forName("com.fenlelor.permissionpreflight.client.ClientPermissionState");
            state.getMethod("setDetailed", boolean.class, boolean.class).invoke(null, enabled, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to apply preflight debug mode on client", e);
        }
    }
}
