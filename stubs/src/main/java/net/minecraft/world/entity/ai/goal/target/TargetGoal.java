// Stand-in for Minecraft's target goal: the mob and its follow distance.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;

public abstract class TargetGoal {
    protected final Mob f_26135_;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
    }

    /** getFollowDistance: the follow-range attribute's default */
    protected double m_7623_() {
        // Fixed here; Minecraft reads the mob's current follow-range attribute value.
        return 16.0D;
    }
}
