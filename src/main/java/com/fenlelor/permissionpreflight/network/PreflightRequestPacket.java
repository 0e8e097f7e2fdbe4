/*
 * Lets a client ask the server whether an action on a targeted block or entity is likely
 * permitted. The packet carries only an action ordinal, an optional packed block position with its
 * side, and an entity network id. The server rebuilds these, throttles per player, confirms the
 * target against TargetingUtil.findServerTarget within the configured reach, and answers with a
 * PreflightResponsePacket. Answers are kept in a cache shared by all players and keyed by target.
 * removePlayer clears one player's limiter state and cache entries.
 */
package com.fenlelor.permissionpreflight.network;

import com.fenlelor.permissionpreflight.PermissionPreflightMod;
import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionConfidence;
import com.fenlelor.permissionpreflight.api.PermissionContext;
import com.fenlelor.permissionpreflight.api.PermissionResult;
import com.fenlelor.permissionpreflight.config.PermissionPreflightConfig;
import com.fenlelor.permissionpreflight.util.PreflightTargetKey;
import com.fenlelor.permissionpreflight.util.RequestRateLimiter;
import com.fenlelor.permissionpreflight.util.TargetingUtil;
import com.fenlelor.permissionpreflight.util.TimedCache;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server request for a lightweight predictive permission check. */
public final class PreflightRequestPacket {
    /**
     * Entries are read with the configured cacheTtlTicks, measured against the level time value
     * taken at the start of handleOnServer.
     */
    private static final TimedCache<PreflightTargetKey, PermissionResult> RESPONSE_CACHE = new TimedCache<>(20, 4096);
    private static final RequestRateLimiter RATE_LIMITER = new RequestRateLimiter(20);

    /**
     * Raw ordinals and ids are kept instead of enums, so decode can hold any value received.
     * Conversion to typed values happens only in handleOnServer.
     */
    private final int actionOrdinal;
    private final boolean hasBlock;
    private final long blockPosLong;
    private final int sideOrdinal;
    private final int entityNetworkId;

    /**
     * A null blockPos leaves hasBlock false with a 0L placeholder, and a null side becomes -1.
     * Callers should pass a negative entity id for no entity, because the server looks up entities
     * only for ids of 0 or more.
     */
    public PreflightRequestPacket(PermissionAction action, BlockPos blockPos, Direction side, int entityNetworkId) {
        this(
            action.ordinal(),
            blockPos != null,
            blockPos == null ? 0L : blockPos.m_121878_(),
            side == null ? -1 : side.m_122411_(),
            entityNetworkId
        );
    }

    private PreflightRequestPacket(int actionOrdinal, boolean hasBlock, long blockPosLong, int sideOrdinal, int entityNetworkId) {
        this.actionOrdinal = actionOrdinal;
        this.hasBlock = hasBlock;
        this.blockPosLong = blockPosLong;
        this.sideOrdinal = sideOrdinal;
        this.entityNetworkId = entityNetworkId;
    }

    /**
     * Block position and side are written only when hasBlock is true, so decode must read the same
     * optional section in the same order.
     */
    public static void encode(PreflightRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.actionOrdinal);
        buf.writeBoolean(msg.hasBlock);
        if (msg.hasBlock) {
            buf.writeLong(msg.blockPosLong);
            buf.m_130130_(msg.sideOrdinal);
        }
        buf.m_130130_(msg.entityNetworkId);
    }

    /**
     * When there is no block section, the defaults 0L and -1 match what the public constructor
     * stores for a null position and side.
     */
    public static PreflightRequestPacket decode(FriendlyByteBuf buf) {
        int actionOrdinal = buf.m_130242_();
        boolean hasBlock = buf.readBoolean();
        long blockPosLong = 0L;
        int sideOrdinal = -1;
        if (hasBlock) {
            blockPosLong = buf.readLong();
            sideOrdinal = buf.m_130242_();
        }
        int entityNetworkId = buf.m_130242_();
        return new PreflightRequestPacket(actionOrdinal, hasBlock, blockPosLong, sideOrdinal, entityNetworkId);
    }

    public static void handle(PreflightRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // getSender is passed into the queued task, and handleOnServer returns early if it is
        // null.
        context.enqueueWork(() -> handleOnServer(msg, context.getSender()));
        context.setPacketHandled(true);
    }

    public static void removePlayer(UUID playerId) {
        RATE_LIMITER.remove(playerId);
        // Drops every cached result whose key carries this player's id, not only the most recent
        // one.
        RESPONSE_CACHE.removeIfKey(key -> playerId.equals(key.playerId()));
    }

    /**
     * The order of steps matters. Throttling comes first, so rejected requests cost no validation
     * or permission check. Validation comes before block-action resolution, so actionForBlock only
     * sees a confirmed position. The action is settled before the context and cache key are built.
     */
    private static void handleOnServer(PreflightRequestPacket msg, ServerPlayer player) {
        if (player == null) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        BlockPos pos = msg.hasBlock ? BlockPos.m_122022_(msg.blockPosLong) : null;
        // A negative side ordinal means no side was sent. It is also -1 whenever hasBlock is
        // false.
        Direction face = msg.sideOrdinal >= 0 ? Direction.m_122376_(msg.sideOrdinal) : null;
        Entity entity = msg.entityNetworkId >= 0 ? level.m_6815_(msg.entityNetworkId) : null;
        PermissionAction action = PermissionAction.fromOrdinal(msg.actionOrdinal);

        // A throttled request still gets a reply: a partial result with UNKNOWN confidence, marked
        // as cached. It carries the action as received, before any mapping from UNKNOWN to
        // ENTITY_INTERACT.
        if (!RATE_LIMITER.allow(player.m_20148_(), now, PermissionPreflightConfig.requestRateLimitPerSecond())) {
            PermissionResult limited = PermissionResult.partial("Permission Preflight", PermissionConfidence.UNKNOWN,
                "Request rate limit reached; waiting for a fresh check.");
            PermissionPreflightNetworking.sendToPlayer(player, PreflightResponsePacket.fromResult(action, pos, entity, limited, true));
            return;
        }

        // An UNKNOWN action with a resolved entity is treated as entity interaction. For example,
        // UNKNOWN plus entity id 42 becomes an ENTITY_INTERACT check on that entity.
        if (action == PermissionAction.UNKNOWN && entity != null) {
            action = PermissionAction.ENTITY_INTERACT;
        }

        ValidationResult validation = validateRequestedTarget(player, pos, entity);
        if (!validation.valid()) {
            PermissionResult invalid = PermissionResult.unknown("Permission Preflight", validation.reason());
            PermissionPreflightNetworking.sendToPlayer(player, PreflightResponsePacket.fromResult(action, pos, entity, invalid, false));
            return;
        }

        // Only block targets with no explicit action get one, inferred by
        // TargetingUtil.actionForBlock from the level, the position and player.m_21205_().
        if (action == PermissionAction.UNKNOWN && pos != null) {
            action = TargetingUtil.actionForBlock(level, pos, player.m_21205_());
        }

        PermissionContext ctx = TargetingUtil.contextFor(player, action, pos, face, entity);
        PreflightTargetKey key = PreflightTargetKey.fromContext(ctx);
        // A cache hit skips the permission service and is sent with cached set to true. A miss
        // runs SERVICE.check, stores the result under the same key with the current time, and
        // sends it uncached.
        Optional<PermissionResult> cached = RESPONSE_CACHE.get(key, now, PermissionPreflightConfig.cacheTtlTicks());
        if (cached.isPresent()) {
            PermissionPreflightNetworking.sendToPlayer(player, PreflightResponsePacket.fromResult(action, pos, entity, cached.get(), true));
            return;
        }

        PermissionResult result = PermissionPreflightMod.SERVICE.check(ctx);
        RESPONSE_CACHE.put(key, result, now);
        PermissionPreflightNetworking.sendToPlayer(player, PreflightResponsePacket.fromResult(action, pos, entity, result, false));
    }

    /**
     * Accepts a request only when the server's own target search, limited to the configured reach,
     * lands on the same entity (compared by network id) or the same block position the client
     * named. When an entity is given, the block position is ignored, so a request naming both is
     * checked as an entity request.
     */
    private static ValidationResult validateRequestedTarget(ServerPlayer player, BlockPos pos, Entity entity) {
        if (pos == null && entity == null) return ValidationResult.invalid("No block or entity is targeted.");
        double reach = PermissionPreflightConfig.maxInteractionReachBlocks();
        TargetingUtil.Target actual = TargetingUtil.findServerTarget(player, reach);

        if (entity != null) {
            // An entity that fails m_6084_, or whose m_9236_ differs from the player's, is
            // rejected before the crosshair comparison.
            if (!entity.m_6084_() || entity.m_9236_() != player.m_9236_()) {
                return ValidationResult.invalid("Target entity is no longer available.");
            }
            if (actual.type() != TargetingUtil.Type.ENTITY || actual.entity() == null || actual.entity().m_19879_() != entity.m_19879_()) {
                return ValidationResult.invalid("Target is no longer under your crosshair.");
            }
            return ValidationResult.ok();
        }

        // Reaching this point means entity is null, so the first check guarantees pos is non-null
        // and equals can be called on it.
        if (actual.type() != TargetingUtil.Type.BLOCK || !pos.equals(actual.blockPos())) {
            return ValidationResult.invalid("Target is outside interaction range or no longer under your crosshair.");
        }
        return ValidationResult.ok();
    }

    /**
     * reason is empty for ok results and is only read when valid is false.
     */
    private record ValidationResult(boolean valid, String reason) {
        static ValidationResult ok() {
            return new ValidationResult(true, "");
        }

        static ValidationResult invalid(String reason) {
            return new ValidationResult(false, reason);
        }
    }
}
