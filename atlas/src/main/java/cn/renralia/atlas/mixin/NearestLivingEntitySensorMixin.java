/*
 * Overrides NearestLivingEntitySensor.doTick when a fresh snapshot exists, so that its two
 * memories are filled without scanning the level. The search box is the entity's bounding box
 * grown by m_214020_ horizontally and m_214019_ vertically. Results exclude the sensing entity and
 * any entity failing m_6084_.
 */
package cn.renralia.atlas.mixin;

import cn.renralia.atlas.ai.AtlasAiQueries;
import cn.renralia.atlas.cache.EntityQuerySnapshot;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.sensing.NearestLivingEntitySensor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NearestLivingEntitySensor.class)
public abstract class NearestLivingEntitySensorMixin<T extends LivingEntity> {
    @Shadow
    protected abstract int m_214020_();

    @Shadow
    protected abstract int m_214019_();

    @Inject(method = "doTick", at = @At("HEAD"), cancellable = true)
    private void atlas$doTickFromSnapshot(ServerLevel level, T entity, CallbackInfo ci) {
        EntityQuerySnapshot snapshot = AtlasAiQueries.freshSnapshot(level).orElse(null);
        if (snapshot == null) {
            return;
        }

        AABB area = entity.m_20191_().m_82377_(m_214020_(), m_214019_(), m_214020_());
        List<LivingEntity> entities = snapshot.nearbyLivingEntities(area, other -> other != entity && other.m_6084_());
        // The sort happens before either memory is written, so the raw list and the
        // NearestVisibleLivingEntities wrapper both see the same nearest-first order.
        entities.sort(Comparator.comparingDouble(entity::m_20280_));

        Brain<?> brain = entity.m_6274_();
        brain.m_21879_(MemoryModuleType.f_148204_, entities);
        brain.m_21879_(MemoryModuleType.f_148205_, new NearestVisibleLivingEntities(entity, entities));
        ci.cancel();
    }
}
