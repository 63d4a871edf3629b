/*
 * At the return of LevelChunk construction, replaces the final BlockPos-keyed map field with an
 * empty PackedBlockPosMap built with argument 2. The Object value type is kept as declared, so the
 * replacement accepts whatever the rest of LevelChunk stores there.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.header.PackedBlockPosMap;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelChunk.class)
public abstract class LevelChunkTickersSmallMapMixin {
    @Mutable
    @Final
    @Shadow
    private Map<BlockPos, Object> f_156362_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$packTickerMap(CallbackInfo ci) {
        // Entries added before RETURN are not carried over to the new map.
        this.f_156362_ = new PackedBlockPosMap<>(2);
    }
}
