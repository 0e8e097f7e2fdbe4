// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent and its kinds of interaction.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * No hand is stored here; Forge's version reads the item in the event's hand.
     */
    public ItemStack getItemStack() {
        return getEntity().m_21205_();
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, pos);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, BlockPos pos) {
            super(player, pos);
        }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Entity target) {
            // The position is null here; Forge uses the target's block position.
            super(player, null);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, Entity target) {
            super(player, null);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
