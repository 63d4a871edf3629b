/*
 * Mixin accessor: casting a NodeEvaluator to this interface exposes its mob field through
 * selraro$getMob().
 */
package com.github.selraro.mixin.common;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NodeEvaluator.class)
public interface NodeEvaluatorAccessor {
    @Accessor("mob")
    Mob selraro$getMob();
}
