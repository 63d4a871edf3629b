/*
 * Gives AI code the stored entity snapshot for a level only when snapshots are enabled, the level
 * is a ServerLevel and the snapshot is at most 10 ticks behind the level's time read by m_46467_.
 * In every other case it returns an empty Optional.
 */
package cn.renralia.atlas.ai;

import cn.renralia.atlas.Config;
import cn.renralia.atlas.cache.EntityQuerySnapshot;
import cn.renralia.atlas.cache.EntityQuerySnapshots;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class AtlasAiQueries {
    private static final int MAX_SNAPSHOT_AGE_TICKS = 10;

    private AtlasAiQueries() {
    }

    public static Optional<EntityQuerySnapshot> freshSnapshot(Level level) {
        if (!(level instanceof ServerLevel serverLevel) || !Config.enableEntityQuerySnapshots) {
            return Optional.empty();
        }
        // The age is inclusive. At level time 105, a snapshot stamped 95 has age 10 and is
        // returned, while at 106 the same snapshot is filtered out.
        return EntityQuerySnapshots.get(serverLevel.m_46472_())
            .filter(snapshot -> serverLevel.m_46467_() - snapshot.gameTime() <= MAX_SNAPSHOT_AGE_TICKS);
    }

    /**
     * Resolves the entity's level through m_9236_ and applies the same checks.
     */
    public static Optional<EntityQuerySnapshot> freshSnapshot(LivingEntity entity) {
        return freshSnapshot(entity.m_9236_());
    }
}
