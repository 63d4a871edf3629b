// Stand-in for Minecraft's level: its key, its game time and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private final RandomSource random = new RandomSource();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getRandom */
    public RandomSource m_213780_() {
        return random;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        // Always true here, with no join event and no duplicate check, unlike Minecraft.
        return entities.add(entity);
    }

    /** getEntitiesOfClass: those not removed whose box meets the area */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** getNearestEntity: the nearest to x, y, z that the conditions accept */
    public <T extends LivingEntity> T m_45982_(List<? extends T> candidates, TargetingConditions conditions,
                                               LivingEntity source, double x, double y, double z) {
        T nearest = null;
        double nearestSqr = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double distanceSqr = candidate.m_20275_(x, y, z);
            if (conditions.m_26885_(source, candidate) && distanceSqr < nearestSqr) {
                nearest = candidate;
                nearestSqr = distanceSqr;
            }
        }
        return nearest;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** getEntity: by id, or null */
    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** Advances game time by one tick and ticks each entity. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) {
                entity.f_19797_++;
                entity.tick();
            }
        }
    }
}
