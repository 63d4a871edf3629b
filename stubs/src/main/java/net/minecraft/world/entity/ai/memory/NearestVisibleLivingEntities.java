// Stand-in for Minecraft's visible-entities memory: the given entities the owner can target.
package net.minecraft.world.entity.ai.memory;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.sensing.Sensor;

public class NearestVisibleLivingEntities {
    private final List<LivingEntity> visible;

    public NearestVisibleLivingEntities(LivingEntity owner, List<LivingEntity> entities) {
        this.visible = entities.stream().filter(entity -> Sensor.m_26803_(owner, entity)).toList();
    }

    public boolean contains(LivingEntity entity) {
        return visible.contains(entity);
    }
}
