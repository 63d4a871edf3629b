/*
 * Replaces m_77624_ with a version that moves the mob's box toward a node in equal steps, keeping
 * the delta in a Vec3Pool slot and answering false at the first step whose box collides.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.pool.Vec3Pool;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorVec3PoolMixin {

	@Invoker("hasCollisions")
	protected abstract boolean selraro$invokeHasCollisions(AABB box);

	// Steps the mob's bounding box toward the node using a pooled delta vector,
	// checking each step directly with hasCollisions().
	@Overwrite
	private boolean m_77624_(Node node) {
		Mob mob = ((NodeEvaluatorAccessor) this).selraro$getMob();
		if (mob == null) {
			return true;
		}
		AABB aabb = mob.m_20191_();
		// The finally block returns the slot to the pool on every exit, including both early true
		// returns.
		Vec3Pool.Slot delta = Vec3Pool.acquire();
		try {
			delta.set(node.f_77271_ - mob.m_20185_() + aabb.m_82362_() / 2D, node.f_77272_ - mob.m_20186_() + aabb.m_82376_() / 2D, node.f_77273_ - mob.m_20189_() + aabb.m_82385_() / 2D);
			int steps = Mth.m_14165_(Math.sqrt((delta.x * delta.x) + (delta.y * delta.y) + (delta.z * delta.z)) / aabb.m_82309_());
			if (steps <= 0) {
				return true;
			}
			// Scaling the delta by 1/steps gives the offset per move: with steps 4 and delta (2,
			// 0, 0), each m_82386_ call moves the box 0.5 along x, ending 2 blocks over.
			double invSteps = 1D / steps;
			delta.x *= invSteps;
			delta.y *= invSteps;
			delta.z *= invSteps;
			for (int j = 1; j <= steps; j++) {
				aabb = aabb.m_82386_(delta.x, delta.y, delta.z);
				if (selraro$invokeHasCollisions(aabb)) {
					return false;
				}
			}
			return true;
		} finally {
			Vec3Pool.release(delta);
		}
	}
}
