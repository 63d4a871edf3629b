/*
 * At constructor return, replaces the SavedTick list and SavedTick set of ProtoChunkTicks with
 * empty collections sized for one element: an ArrayList and a fastutil ObjectOpenCustomHashSet
 * using the hash strategy SavedTick.f_193310_. Anything the constructor placed in the old
 * collections is not copied.
 */
package com.github.selraro.mixin.common;

import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.ticks.ProtoChunkTicks;
import net.minecraft.world.ticks.SavedTick;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ProtoChunkTicks.class)
public abstract class ProtoChunkTicksSmallCollectionsMixin<T> {
    @Final
    @Mutable
    @Shadow
    private List<SavedTick<T>> f_193291_;

    @Final
    @Mutable
    @Shadow
    private Set<SavedTick<?>> f_193292_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$smallEmptyProtoTickCollections(CallbackInfo ci) {
        // Capacity 1 only sets the starting array length; the list grows as elements are added.
        this.f_193291_ = new ArrayList<>(1);
        // Duplicate detection follows the strategy, not SavedTick's own equals.
        this.f_193292_ = new ObjectOpenCustomHashSet<>(1, SavedTick.f_193310_);
    }
}
