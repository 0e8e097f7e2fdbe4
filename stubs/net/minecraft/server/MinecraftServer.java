// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the spawn and its protection radius.
package net.minecraft.server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private BlockPos spawn = new BlockPos(0, 64, 0);
    private int spawnProtectionRadius;

    public void setSpawn(BlockPos spawn, int protectionRadius) {
        this.spawn = spawn;
        this.spawnProtectionRadius = protectionRadius;
    }

    /** Only the overworld spawn is protected, and never from players of permission level 2 or more. */
    public boolean m_7762_(ServerLevel level, BlockPos pos, Player player) {
        // Unlike the dedicated server, protects spawn even with no operators.
        if (spawnProtectionRadius <= 0 || !Level.OVERWORLD.equals(level.m_46472_())
                || player instanceof ServerPlayer serverPlayer && serverPlayer.permissionLevel() >= 2) {
            return false;
        }
        int distance = Math.max(Math.abs(pos.getX() - spawn.getX()), Math.abs(pos.getZ() - spawn.getZ()));
        return distance <= spawnProtectionRadius;
    }
}
