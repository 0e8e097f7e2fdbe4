// Stand-in for Minecraft's net.minecraft.core.Direction: the six faces with their 3D data values.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122411_() {
        return ordinal();
    }

    public static Direction m_122376_(int value) {
        return values()[Math.abs(value % values().length)];
    }

    /** The face on the given axis (0 x, 1 y, 2 z) that looks towards a negative or positive step. */
    public static Direction facing(int axis, boolean positive) {
        for (Direction direction : values()) {
            int step = axis == 0 ? direction.stepX : axis == 1 ? direction.stepY : direction.stepZ;
            if (step == (positive ? 1 : -1)) {
                return direction;
            }
        }
        throw new IllegalArgumentException("axis " + axis);
    }
}
