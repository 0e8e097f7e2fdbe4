// Stand-in for Minecraft's net.minecraft.world.entity.Entity: id, UUID, position, view and box.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public int f_19797_;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 viewVector = new Vec3(0, 0, 1);
    private boolean removed;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    protected void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    protected float eyeHeight() {
        return type.height() * 0.85F;
    }

    /**
     * partialTick is ignored here and below, where Minecraft interpolates by it.
     */
    public Vec3 m_20299_(float partialTick) {
        return position.m_82549_(new Vec3(0, eyeHeight(), 0));
    }

    /**
     * Set only by lookAt, not from pitch and yaw.
     */
    public Vec3 m_20252_(float partialTick) {
        return viewVector;
    }

    /** Turns the view towards a point. */
    public void lookAt(Vec3 target) {
        this.viewVector = target.subtract(m_20299_(1.0F)).normalize();
    }

    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.height(), position.z + half);
    }

    public boolean m_6084_() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    /**
     * Minecraft's base Entity returns false; here every entity not discarded is pickable.
     */
    public boolean m_6087_() {
        return !removed;
    }

    public boolean m_5833_() {
        return false;
    }
}
