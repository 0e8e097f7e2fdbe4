// Stand-in for Minecraft's net.minecraft.world.level.Level: blocks, entities, game time and border of one dimension.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<Integer, Entity> entities;
    private final Set<Long> unloadedChunks;
    private final AtomicLong gameTime;
    private final WorldBorder worldBorder;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.blocks = new ConcurrentHashMap<>();
        this.entities = new ConcurrentHashMap<>();
        this.unloadedChunks = ConcurrentHashMap.newKeySet();
        this.gameTime = new AtomicLong();
        this.worldBorder = new WorldBorder();
    }

    /** A view of the same world, as the client's level mirrors the integrated server's. */
    protected Level(Level mirrored) {
        this.dimension = mirrored.dimension;
        this.blocks = mirrored.blocks;
        this.entities = mirrored.entities;
        this.unloadedChunks = mirrored.unloadedChunks;
        this.gameTime = mirrored.gameTime;
        this.worldBorder = mirrored.worldBorder;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Positions outside the height range give plain air here, where Minecraft returns void air.
     */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    /**
     * Stores at once at any height, with no flags, neighbour updates or return value, unlike
     * Minecraft's setBlock.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    /**
     * A chunk counts as loaded until setChunkLoaded marks it otherwise, where Minecraft asks its
     * chunk source.
     */
    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && !unloadedChunks.contains(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        } else {
            unloadedChunks.add(chunkKey(chunkX, chunkZ));
        }
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /**
     * Fixed at -64 to 320 for every dimension; Minecraft reads both bounds from the dimension
     * type.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public long m_46467_() {
        return gameTime.get();
    }

    public void tickTime() {
        gameTime.incrementAndGet();
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.m_19879_(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_());
    }

    public Entity m_6815_(int networkId) {
        return entities.get(networkId);
    }

    public Collection<Entity> entities() {
        return entities.values();
    }

    /**
     * Walks the segment block by block and returns the first non-air block with the face the ray
     * entered, or a MISS at the end point.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] stride = new double[3];
        int dominant = 0;
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = (int) Math.signum(delta[axis]);
            double boundary = delta[axis] > 0 ? cell[axis] + 1 : cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : (boundary - start[axis]) / delta[axis];
            stride[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta[axis]);
            if (Math.abs(delta[axis]) > Math.abs(delta[dominant])) {
                dominant = axis;
            }
        }
        Direction face = Direction.facing(dominant, delta[dominant] < 0);
        double t = 0.0;
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // Every non-air block counts as a full cube, where Minecraft clips against the block's
            // outline shape.
            if (!m_8055_(pos).m_60795_()) {
                return new BlockHitResult(new Vec3(start[0] + delta[0] * t, start[1] + delta[1] * t, start[2] + delta[2] * t),
                        face, pos, false);
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) {
                break;
            }
            t = next[axis];
            cell[axis] += step[axis];
            next[axis] += stride[axis];
            face = Direction.facing(axis, step[axis] < 0);
        }
        return new BlockHitResult(to, Direction.facing(dominant, delta[dominant] > 0),
                new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)), true);
    }
}
