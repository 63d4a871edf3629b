// Stand-in for Minecraft's brain sensor: a tick that fills memories, and the 16-block target tests.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class Sensor<E extends LivingEntity> {
    private static final TargetingConditions TARGET_CONDITIONS = TargetingConditions.m_148352_().m_26883_(16.0D);

    /** tick */
    public final void m_26806_(ServerLevel level, E entity) {
        // Runs doTick on every call, unlike Minecraft, which waits out a scan interval of 20 ticks
        // by default.
        doTick(level, entity);
    }

    protected abstract void doTick(ServerLevel level, E entity);

    /** isEntityTargetable */
    public static boolean m_26803_(LivingEntity entity, LivingEntity target) {
        return TARGET_CONDITIONS.m_26885_(entity, target);
    }

    /** isEntityAttackable */
    public static boolean m_148312_(LivingEntity entity, LivingEntity target) {
        return TARGET_CONDITIONS.m_26885_(entity, target);
    }
}
