// Stand-in for Minecraft's net.minecraft.world.MenuProvider: a block's menu; the mod only tests for one.
package net.minecraft.world;

/**
 * Declares no methods, unlike the game's interface.
 */
public interface MenuProvider {
}
