/*
 * Wraps the executor chosen in ChunkMap.scheduleChunkGeneration with ConservativeWorldgenExecutor,
 * tagged with the value from the chunk holder's m_140094_. The HEAD hook stores that value in a
 * thread-local, and the STORE hook in the same call on the same thread reads it and clears it.
 */
package cn.renralia.atlas.mixin;

import cn.renralia.atlas.worldgen.ConservativeWorldgenExecutor;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkMap.class)
public abstract class ChunkMapWorldgenSchedulingMixin {
    @Unique
    private static final ThreadLocal<Integer> atlas$worldgenPriority = new ThreadLocal<>();

    @Inject(method = "scheduleChunkGeneration", at = @At("HEAD"))
    private void atlas$captureWorldgenPriority(ChunkHolder holder, ChunkStatus targetStatus, CallbackInfoReturnable<?> cir) {
        atlas$worldgenPriority.set(holder.m_140094_());
    }

    @ModifyVariable(method = "scheduleChunkGeneration", at = @At("STORE"), ordinal = 0)
    private Executor atlas$wrapWorldgenExecutor(Executor executor) {
        Integer priority = atlas$worldgenPriority.get();
        atlas$worldgenPriority.remove();
        // Integer.MAX_VALUE stands in when nothing was captured on this thread, and removing the
        // value first keeps it from leaking into a later call.
        return ConservativeWorldgenExecutor.wrap(executor, priority != null ? priority : Integer.MAX_VALUE);
    }
}
