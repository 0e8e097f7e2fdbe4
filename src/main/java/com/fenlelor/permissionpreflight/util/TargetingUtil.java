/*
 * Server-side helpers that classify a block interaction, build a PermissionContext for a player
 * and target, and find what the player is aiming at. EventObservationProvider uses actionForBlock
 * and contextFor, so recorded denials are keyed the same way these helpers build contexts.
 * findServerTarget casts one ray against blocks and searches for entities along the same line,
 * then reports a Target of type BLOCK, ENTITY or MISS.
 */
package com.fenlelor.permissionpreflight.util;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side helpers for turning a selected target into a stable context.
 */
public final class TargetingUtil {
    private TargetingUtil() {
    }

    public static PermissionAction actionForBlock(Level level, BlockPos pos, ItemStack heldItem) {
        if (level == null || pos == null) {
            return PermissionAction.UNKNOWN;
        }
        BlockState state = level.m_8055_(pos);
        // A block that gives a non-null MenuProvider counts as a container even when an item is
        // held, so OPEN_CONTAINER takes precedence over USE_ITEM_ON_BLOCK.
        MenuProvider menuProvider = state.m_60750_(level, pos);
        if (menuProvider != null) {
            return PermissionAction.OPEN_CONTAINER;
        }
        // A null stack, or one for which m_41619_ is true, falls through to USE_BLOCK.
        if (heldItem != null && !heldItem.m_41619_()) {
            return PermissionAction.USE_ITEM_ON_BLOCK;
        }
        return PermissionAction.USE_BLOCK;
    }

    public static PermissionContext contextFor(
            ServerPlayer player,
            PermissionAction action,
            BlockPos pos,
            Direction side,
            Entity entity
    ) {
        Level level = player.m_9236_();
        PermissionContext.Builder builder = PermissionContext
                .builder(player.m_20148_(), player.m_36316_().getName(), level.m_46472_(), action)
                .level(level)
                .player(player)
                .heldItem(player.m_21205_());
        // The block state is read only when m_46805_ is true for the position; otherwise the
        // position is kept with a null state, which VanillaPermissionProvider reports as not
        // loaded.
        if (pos != null && level.m_46805_(pos)) {
            builder.block(pos, level.m_8055_(pos), side);
        } else if (pos != null) {
            builder.block(pos, null, side);
        }
        if (entity != null) {
            builder.entity(entity);
        }
        return builder.build();
    }

    /**
     * Finds the nearest entity along the player's view ray that is closer than
     * the hit block, otherwise the hit block, otherwise a miss.
     */
    public static Target findServerTarget(ServerPlayer player, double distance) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(distance));
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));

        // The entity search limit starts as distance squared (25 for a distance of 5) and is
        // replaced by m_82557_ of the block hit location from the eye when a block was hit, so the
        // entity search does not reach past that block.
        double maxEntityDistance = distance * distance;
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            maxEntityDistance = blockHit.m_82450_().m_82557_(eye);
        }
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(distance))
                .m_82400_(1.0);
        // The filter skips entities for which m_5833_ is true and keeps only those for which
        // m_6087_ is true.
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                searchBox,
                entity -> !entity.m_5833_() && entity.m_6087_(),
                maxEntityDistance
        );
        // An entity hit wins over the block hit because the search was already limited by the
        // distance to the block.
        if (entityHit != null) {
            return Target.entity(entityHit.m_82443_());
        }
        if (blockHit.m_6662_() == HitResult.Type.MISS) {
            return Target.miss();
        }
        return Target.block(blockHit.m_82425_(), blockHit.m_82434_());
    }

    public enum Type {
        BLOCK,
        ENTITY,
        MISS
    }

    /**
     * Only the fields for its type are set: BLOCK carries a position and a side, ENTITY carries
     * the entity, and MISS leaves all three null.
     */
    public record Target(Type type, BlockPos blockPos, Direction side, Entity entity) {
        public static Target block(BlockPos pos, Direction side) {
            return new Target(Type.BLOCK, pos, side, null);
        }

        public static Target entity(Entity entity) {
            return new Target(Type.ENTITY, null, null, entity);
        }

        public static Target miss() {
            return new Target(Type.MISS, null, null, null);
        }
    }
}
