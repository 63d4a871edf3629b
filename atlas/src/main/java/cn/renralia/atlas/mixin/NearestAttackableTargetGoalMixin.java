/*
 * Replaces the target search of NearestAttackableTargetGoal with lookups on a fresh entity
 * snapshot whenever one exists; otherwise the original search runs. Player target classes use the
 * snapshot's nearest-player query within the m_7623_ distance. Other classes collect living
 * entities of the target class in the goal's m_7255_ box and let the level's m_45982_ pick one. In
 * both cases the result goes into the goal's target field and the original method is cancelled.
 */
package cn.renralia.atlas.mixin;

import cn.renralia.atlas.ai.AtlasAiQueries;
import cn.renralia.atlas.cache.EntityQuerySnapshot;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NearestAttackableTargetGoal.class)
public abstract class NearestAttackableTargetGoalMixin<T extends LivingEntity> extends TargetGoal {
    @Shadow
    protected Class<T> f_26048_;

    @Shadow
    protected LivingEntity f_26050_;

    @Shadow
    protected TargetingConditions f_26051_;

    private NearestAttackableTargetGoalMixin(Mob mob, boolean mustSee) {
        super(mob, mustSee);
    }

    @Shadow
    protected abstract AABB m_7255_(double distance);

    @Inject(method = "findTarget", at = @At("HEAD"), cancellable = true)
    private void atlas$findTargetFromSnapshot(CallbackInfo ci) {
        Level level = f_26135_.m_9236_();
        EntityQuerySnapshot snapshot = AtlasAiQueries.freshSnapshot(level).orElse(null);
        // Returning without cancelling lets the original scan run unchanged.
        if (snapshot == null) {
            return;
        }

        double x = f_26135_.m_20185_();
        double y = f_26135_.m_20188_();
        double z = f_26135_.m_20189_();
        // Only the exact Player and ServerPlayer classes take the player path; any other class,
        // including LivingEntity, uses the box query.
        if (f_26048_ == Player.class || f_26048_ == ServerPlayer.class) {
            f_26050_ = snapshot.nearestPlayer(x, y, z, m_7623_(), player -> f_26051_.m_26885_(f_26135_, player));
            ci.cancel();
            return;
        }

        AABB area = m_7255_(m_7623_());
        // The same targeting conditions are used both as the snapshot filter and by m_45982_,
        // which chooses among the filtered candidates.
        List<T> candidates = snapshot.nearbyLivingEntities(f_26048_, area, entity -> f_26051_.m_26885_(f_26135_, entity));
        f_26050_ = level.m_45982_(candidates, f_26051_, f_26135_, x, y, z);
        ci.cancel();
    }
}
