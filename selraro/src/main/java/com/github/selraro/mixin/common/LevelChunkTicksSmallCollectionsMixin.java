/*
 * Targets only the no-argument LevelChunkTicks constructor. At its return, it replaces the tick
 * queue and the tick set with collections sized for one element: a PriorityQueue ordered by the
 * comparator ScheduledTick.f_193373_ and a fastutil ObjectOpenCustomHashSet hashed by the strategy
 * ScheduledTick.f_193375_.
 */
package com.github.selraro.mixin.common;

import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelChunkTicks.class)
public abstract class LevelChunkTicksSmallCollectionsMixin<T> {
    @Final
    @Mutable
    @Shadow
    private Queue<ScheduledTick<T>> f_193163_;

    @Final
    @Mutable
    @Shadow
    private Set<ScheduledTick<?>> f_193165_;

    @Inject(method = "<init>()V", at = @At("RETURN"))
    private void selraro$smallEmptyTickCollections(CallbackInfo ci) {
        // Passing the comparator keeps poll order defined by ScheduledTick.f_193373_; capacity 1
        // only sets the starting array length, and the queue grows on demand.
        this.f_193163_ = new PriorityQueue<>(1, ScheduledTick.f_193373_);
        // The custom strategy, not ScheduledTick's equals and hashCode, decides which ticks count
        // as duplicates.
        this.f_193165_ = new ObjectOpenCustomHashSet<>(1, ScheduledTick.f_193375_);
    }
}
