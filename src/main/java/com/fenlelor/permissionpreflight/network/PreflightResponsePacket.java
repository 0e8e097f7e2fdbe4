/*
 * Carries a permission verdict from server to client: the action, status, confidence, reason text,
 * provider name, target block or entity, a cached flag and provider debug details. The server
 * builds it with fromResult and writes it with encode. The client decodes it, and handle passes it
 * to ClientPermissionState on the main thread through reflection, where asResult can rebuild a
 * PermissionResult. Every construction goes through one constructor, so null enums become UNKNOWN
 * and all text passes through PermissionResult.sanitizeText on both sides.
 */
package com.fenlelor.permissionpreflight.network;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionConfidence;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.api.PermissionStatus;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client response for Permission Preflight. */
public final class PreflightResponsePacket {
    private final PermissionAction action;
    private final PermissionStatus status;
    private final PermissionConfidence confidence;
    private final String reason;
    private final String providerName;
    private final boolean hasBlock;
    private final long blockPosLong;
    private final int entityNetworkId;
    private final boolean cached;
    private final String debugDetails;

    /**
     * decode also builds packets through this constructor, so text read from the wire is sanitised
     * again on the client.
     */
    public PreflightResponsePacket(PermissionAction action, PermissionStatus status, PermissionConfidence confidence,
                                   String reason, String providerName, BlockPos blockPos, int entityNetworkId,
                                   boolean cached, String debugDetails) {
        this.action = action == null ? PermissionAction.UNKNOWN : action;
        this.status = status == null ? PermissionStatus.UNKNOWN : status;
        this.confidence = confidence == null ? PermissionConfidence.UNKNOWN : confidence;
        // Each text field has its own fallback and length limit: empty for reason and details,
        // "Unknown provider" for the provider name.
        this.reason = PermissionResult.sanitizeText(reason, "", PermissionResult.MAX_REASON_LENGTH);
        this.providerName = PermissionResult.sanitizeText(providerName, "Unknown provider", PermissionResult.MAX_PROVIDER_LENGTH);
        this.hasBlock = blockPos != null;
        // The position is stored as the long from m_121878_. blockPos() rebuilds it, so each call
        // returns a new BlockPos, or null when hasBlock is false.
        this.blockPosLong = blockPos == null ? 0L : blockPos.m_121878_();
        this.entityNetworkId = entityNetworkId;
        this.cached = cached;
        this.debugDetails = PermissionResult.sanitizeText(debugDetails, "", PermissionResult.MAX_DETAIL_LENGTH);
    }

    public static PreflightResponsePacket fromResult(PermissionAction action, BlockPos blockPos, Entity entity,
                                                     PermissionResult result, boolean cached) {
        return new PreflightResponsePacket(
            action,
            result.status(),
            result.confidence(),
            result.reason(),
            result.providerName(),
            blockPos,
            entity == null ? -1 : entity.m_19879_(),
            cached,
            result.detail("providers")
        );
    }

    /**
     * The field order here defines the wire format and must match decode exactly. The block long
     * is present only when hasBlock is true, and the string limits 240, 80 and 700 are used on
     * both sides.
     */
    public static void encode(PreflightResponsePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.action.ordinal());
        buf.m_130130_(msg.status.ordinal());
        buf.m_130130_(msg.confidence.ordinal());
        buf.m_130072_(msg.reason, 240);
        buf.m_130072_(msg.providerName, 80);
        buf.writeBoolean(msg.hasBlock);
        if (msg.hasBlock) buf.writeLong(msg.blockPosLong);
        buf.m_130130_(msg.entityNetworkId);
        buf.writeBoolean(msg.cached);
        buf.m_130072_(msg.debugDetails, 700);
    }

    public static PreflightResponsePacket decode(FriendlyByteBuf buf) {
        PermissionAction action = PermissionAction.fromOrdinal(buf.m_130242_());
        PermissionStatus status = PermissionStatus.fromOrdinal(buf.m_130242_());
        PermissionConfidence confidence = PermissionConfidence.fromOrdinal(buf.m_130242_());
        String reason = buf.m_130136_(240);
        String provider = buf.m_130136_(80);
        boolean hasBlock = buf.readBoolean();
        // A missing block section gives a null position, which the constructor turns back into
        // hasBlock false.
        BlockPos pos = hasBlock ? BlockPos.m_122022_(buf.readLong()) : null;
        int entityId = buf.m_130242_();
        boolean cached = buf.readBoolean();
        String debug = buf.m_130136_(700);
        return new PreflightResponsePacket(action, status, confidence, reason, provider, pos, entityId, cached, debug);
    }

    public static void handle(PreflightResponsePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the main thread and run only on the client distribution, so a dedicated server
        // ignores this packet.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> acceptOnClient(msg)));
        context.setPacketHandled(true);
    }

    private static void acceptOnClient(PreflightResponsePacket msg) {
        try {
            // Reflection keeps client classes out of this class's references. A failure to find or
            // call accept is rethrown as an IllegalStateException inside the queued work.
            Class<?> state = Class.forName("com.fenlelor.permissionpreflight.client.ClientPermissionState");
            state.getMethod("accept", PreflightResponsePacket.class).invoke(null, msg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to deliver preflight response to client state", e);
        }
    }

    public PermissionAction action() { return action; }
    public PermissionStatus status() { return status; }
    public PermissionConfidence confidence() { return confidence; }
    public String reason() { return reason; }
    public String providerName() { return providerName; }
    public boolean hasBlock() { return hasBlock; }
    public BlockPos blockPos() { return hasBlock ? BlockPos.m_122022_(blockPosLong) : null; }
    public int entityNetworkId() { return entityNetworkId; }
    public boolean cached() { return cached; }
    public String debugDetails() { return debugDetails; }

    /**
     * The "providers" detail carries over from fromResult, so a result rebuilt on the client keeps
     * the provider details the server sent. The cached flag, action and target are not part of the
     * rebuilt result.
     */
    public PermissionResult asResult() {
        return PermissionResult.builder(status, providerName)
            .confidence(confidence)
            .reason(reason)
            .detail("providers", debugDetails)
            .build();
    }
}
