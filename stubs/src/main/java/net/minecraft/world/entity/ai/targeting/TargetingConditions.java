// Stand-in for Minecraft's targeting conditions: another living entity within range.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private double range = -1.0D;

    /** forCombat */
    public static TargetingConditions m_148352_() {
        return new TargetingConditions();
    }

    /** range */
    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    /** test */
    public boolean m_26885_(LivingEntity source, LivingEntity target) {
        if (source == target || !target.m_6084_()) {
            return false;
        }
        // Only distance and liveness are tested. Minecraft also checks line of sight, teams and
        // invisibility.
        return range < 0 || source == null || source.m_20280_(target) <= range * range;
    }
}
