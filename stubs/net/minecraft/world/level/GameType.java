// Stand-in for Minecraft's net.minecraft.world.level.GameType: the four game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
