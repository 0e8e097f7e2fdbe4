// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block id, air or not, menu or not.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;

public class BlockState {
    public static final BlockState AIR = new BlockState(new ResourceLocation("minecraft", "air"));
    /** Vanilla blocks that open a container menu when used. */
    private static final Set<String> MENU_BLOCKS = Set.of("chest", "trapped_chest", "barrel", "furnace",
            "blast_furnace", "smoker", "hopper", "dispenser", "dropper", "shulker_box", "brewing_stand", "crafting_table");

    private final ResourceLocation id;

    public BlockState(ResourceLocation id) {
        this.id = id;
    }

    public boolean m_60795_() {
        // Unlike the game, cave_air and void_air do not count as air.
        return id.getPath().equals("air");
    }

    public MenuProvider m_60750_(Level level, BlockPos pos) {
        return MENU_BLOCKS.contains(id.getPath()) ? new MenuProvider() { } : null;
    }
}
