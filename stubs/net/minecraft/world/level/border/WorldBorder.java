// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: a square around a centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
                && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
