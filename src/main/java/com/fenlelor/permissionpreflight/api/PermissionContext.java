/*
 * Holds an immutable snapshot of one action a player wants to perform, which the service passes to
 * every provider. The factory method takes the four values every check needs: player id, player
 * name, dimension and action. Optional block, entity, held item, level and player references are
 * then set on the Builder before build() copies them into final fields. Null inputs are given
 * defaults where the builder allows: an empty player name, an UNKNOWN action, an empty entity type
 * and the ItemStack constant f_41583_ for the held item. Block position, side, block state, level,
 * player and entity stay null when not set.
 */
package com.fenlelor.permissionpreflight.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class PermissionContext {
    private final UUID playerId;
    private final String playerName;
    private final ResourceKey<Level> dimension;
    private final BlockPos blockPos;
    private final UUID entityId;
    private final String entityType;
    private final PermissionAction action;
    private final ItemStack heldItem;
    private final BlockState targetBlockState;
    private final Direction side;
    private final Level level;
    private final Player player;
    private final Entity targetEntity;

    private PermissionContext(Builder builder) {
        this.playerId = builder.playerId;
        this.playerName = builder.playerName;
        this.dimension = builder.dimension;
        this.blockPos = builder.blockPos;
        this.entityId = builder.entityId;
        this.entityType = builder.entityType;
        this.action = builder.action;
        this.heldItem = builder.heldItem == null ? ItemStack.f_41583_ : builder.heldItem;
        this.targetBlockState = builder.targetBlockState;
        this.side = builder.side;
        this.level = builder.level;
        this.player = builder.player;
        this.targetEntity = builder.targetEntity;
    }

    /**
     * playerId and dimension are stored as given, even if null; only playerName and action receive
     * defaults in the Builder constructor.
     */
    public static Builder builder(UUID playerId, String playerName, ResourceKey<Level> dimension, PermissionAction action) {
        return new Builder(playerId, playerName, dimension, action);
    }

    public UUID playerId() {
        return playerId;
    }

    public String playerName() {
        return playerName;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockPos blockPos() {
        return blockPos;
    }

    public UUID entityId() {
        return entityId;
    }

    public String entityType() {
        return entityType;
    }

    public PermissionAction action() {
        return action;
    }

    public ItemStack heldItem() {
        return heldItem;
    }

    public BlockState targetBlockState() {
        return targetBlockState;
    }

    public Direction side() {
        return side;
    }

    public Level level() {
        return level;
    }

    public Player player() {
        return player;
    }

    public Entity targetEntity() {
        return targetEntity;
    }

    /**
     * Apart from the four constructor values, every field is optional, and each setter returns
     * this so calls can be chained before build().
     */
    public static final class Builder {
        private final UUID playerId;
        private final String playerName;
        private final ResourceKey<Level> dimension;
        private final PermissionAction action;
        private BlockPos blockPos;
        private UUID entityId;
        private String entityType = "";
        private ItemStack heldItem = ItemStack.f_41583_;
        private BlockState targetBlockState;
        private Direction side;
        private Level level;
        private Player player;
        private Entity targetEntity;

        private Builder(UUID playerId, String playerName, ResourceKey<Level> dimension, PermissionAction action) {
            this.playerId = playerId;
            this.playerName = playerName == null ? "" : playerName;
            this.dimension = dimension;
            this.action = action == null ? PermissionAction.UNKNOWN : action;
        }

        /**
         * Position, state and side are set together, and a later call overwrites all three; none
         * is checked for null.
         */
        public Builder block(BlockPos blockPos, BlockState state, Direction side) {
            this.blockPos = blockPos;
            this.targetBlockState = state;
            this.side = side;
            return this;
        }

        /**
         * A non-null target also fills entityId and entityType from the entity. Passing null sets
         * targetEntity to null but leaves any entityId and entityType from an earlier call in
         * place.
         */
        public Builder entity(Entity target) {
            this.targetEntity = target;
            if (target != null) {
                this.entityId = target.m_20148_();
                this.entityType = target.m_6095_().toString();
            }
            return this;
        }

        public Builder heldItem(ItemStack heldItem) {
            this.heldItem = heldItem == null ? ItemStack.f_41583_ : heldItem;
            return this;
        }

        public Builder level(Level level) {
            this.level = level;
            return this;
        }

        public Builder player(Player player) {
            this.player = player;
            return this;
        }

        /**
         * The context keeps the same Level, Player, Entity and ItemStack references the builder
         * was given; only the fields themselves are final.
         */
        public PermissionContext build() {
            return new PermissionContext(this);
        }
    }
}
