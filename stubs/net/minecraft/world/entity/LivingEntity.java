// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with a main hand.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.f_41583_;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHand = stack == null ? ItemStack.f_41583_ : stack;
    }
}
