// Stand-in for Minecraft's entity types: id, size and factory.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>(Zombie::new, "zombie", 0.6F, 1.95F);
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>(null, "player", 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final ResourceLocation id;
    final float width;
    final float height;

    public EntityType(EntityFactory<T> factory, String id, float width, float height) {
        this.factory = factory;
        this.id = new ResourceLocation(id);
        this.width = width;
        this.height = height;
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
