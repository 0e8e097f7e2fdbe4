// Stand-in for Minecraft's net.minecraft.core.BlockPos: x and z packed in 26 bits each, y in 12.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final int X_SHIFT = Y_BITS + XZ_BITS;
    private static final int Z_SHIFT = Y_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public long m_121878_() {
        return ((long) getX() & ((1L << XZ_BITS) - 1)) << X_SHIFT
                | ((long) getZ() & ((1L << XZ_BITS) - 1)) << Z_SHIFT
                | ((long) m_123342_() & ((1L << Y_BITS) - 1));
    }

    /** Each field is shifted to the top of the long and back, which restores its sign. */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        int z = (int) (packed << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }
}
