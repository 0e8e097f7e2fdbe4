// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: the entity pick along a ray.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the box whose own box the segment crosses, closer than maxDistanceSqr. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter,
                                           double maxDistanceSqr) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : shooter.m_9236_().entities()) {
            if (entity == shooter || !entity.m_20191_().intersects(box) || !filter.test(entity)) {
                continue;
            }
            // Box not inflated by pick radius, unlike the game.
            Optional<Vec3> hit = entity.m_20191_().clip(from, to);
            if (hit.isPresent() && from.m_82557_(hit.get()) < best) {
                best = from.m_82557_(hit.get());
                result = new EntityHitResult(entity, hit.get());
            }
        }
        return result;
    }
}
