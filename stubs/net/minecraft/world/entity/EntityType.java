// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: an entity id and its box size.
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class EntityType {
    public static final EntityType PLAYER = new EntityType("player", 0.6F, 1.8F);
    private static final Map<String, EntityType> BY_NAME = Map.of(
            "player", PLAYER,
            "pig", new EntityType("pig", 0.9F, 0.9F),
            "cow", new EntityType("cow", 0.9F, 1.4F),
            "sheep", new EntityType("sheep", 0.9F, 1.3F),
            "villager", new EntityType("villager", 0.6F, 1.95F),
            "zombie", new EntityType("zombie", 0.6F, 1.95F),
            "armor_stand", new EntityType("armor_stand", 0.5F, 1.975F));

    private final ResourceLocation id;
    private final float width;
    private final float height;

    private EntityType(String name, float width, float height) {
        this.id = new ResourceLocation("minecraft", name);
        this.width = width;
        this.height = height;
    }

    /** Null for a type this stand-in does not know. */
    public static EntityType byName(String name) {
        // Minecraft's byName returns an Optional; this one returns null and ignores the namespace,
        // so any namespace:pig gives the pig.
        return BY_NAME.get(ResourceLocation.parse(name).getPath());
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
}
