// Stand-in for Minecraft's sensor of nearby living entities, scanning the level.
package net.minecraft.world.entity.ai.sensing;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.phys.AABB;

public class NearestLivingEntitySensor<T extends LivingEntity> extends Sensor<T> {
    @Override
    protected void doTick(ServerLevel level, T entity) {
        AABB area = entity.m_20191_().m_82377_(m_214020_(), m_214019_(), m_214020_());
        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, area);
        entities.removeIf(other -> other == entity || !other.m_6084_());
        entities.sort(Comparator.comparingDouble(entity::m_20280_));
        Brain<?> brain = entity.m_6274_();
        brain.m_21879_(MemoryModuleType.f_148204_, entities);
        brain.m_21879_(MemoryModuleType.f_148205_, new NearestVisibleLivingEntities(entity, entities));
    }

    /** radiusXZ */
    protected int m_214020_() {
        return 16;
    }

    /** radiusY */
    protected int m_214019_() {
        return 16;
    }
}
