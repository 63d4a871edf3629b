/*
 * Replaces ChunkAccess's two BlockPos-keyed maps, one holding CompoundTag values and one holding
 * BlockEntity values, with PackedBlockPosMap instances built with argument 2. The swap happens at
 * constructor return, so the class reads and writes only the replacements afterwards.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.header.PackedBlockPosMap;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkAccess.class)
public abstract class ChunkAccessPackedBlockPosMapsMixin {
    @Final
    @Mutable
    @Shadow
    protected Map<BlockPos, CompoundTag> f_187609_;

    @Final
    @Mutable
    @Shadow
    protected Map<BlockPos, BlockEntity> f_187610_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$usePackedBlockEntityMaps(CallbackInfo ci) {
        // Each map gets its own instance; sharing one would mix tags and block entities stored at
        // the same position.
        this.f_187609_ = new PackedBlockPosMap<>(2);
        this.f_187610_ = new PackedBlockPosMap<>(2);
    }
}
