// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item id and a count.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(new ResourceLocation("minecraft", "air"), 0);

    private final ResourceLocation item;
    private final int count;

    public ItemStack(ResourceLocation item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        // Any item whose path is air counts as empty, whatever its namespace.
        return this == f_41583_ || item.getPath().equals("air") || count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
