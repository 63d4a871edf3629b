// Stand-in for Minecraft's goal that picks the nearest attackable entity of a class as the target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected Class<T> f_26048_;
    protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.f_26048_ = targetType;
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_());
    }

    /** getTargetSearchArea */
    protected AABB m_7255_(double distance) {
        return f_26135_.m_20191_().m_82377_(distance, 4.0D, distance);
    }

    protected void findTarget() {
        Level level = f_26135_.m_9236_();
        f_26050_ = level.m_45982_(level.m_45976_(f_26048_, m_7255_(m_7623_())), f_26051_, f_26135_,
            f_26135_.m_20185_(), f_26135_.m_20188_(), f_26135_.m_20189_());
    }

    /** canUse */
    public boolean m_8036_() {
        // Searches on every call. Minecraft's goal first uses its random interval of ten to skip
        // about nine calls in ten.
        findTarget();
        return f_26050_ != null;
    }

    /** start */
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
    }
}
