/*
 * Shrinks the backing HashMap of CompoundTag instances while
 * MemoryConfig.enableCompoundTagSmallMaps() is on. The no-argument constructor gets an empty
 * capacity-4 map. The constructor taking a map copies HashMap sources with eight entries or fewer
 * into a new map sized to the entry count and counts each copy in SelraroCounters. Priority 1100
 * fixes where this mixin is applied relative to others targeting CompoundTag.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.config.MemoryConfig;
import com.github.selraro.memory.SelraroCounters;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CompoundTag.class, priority = 1100)
public abstract class CompoundTagSmallMapMixin {
    /**
     * Largest source size that is still repacked by the map-taking constructor.
     */
    private static final int SELRARO$SMALL_LOAD_THRESHOLD = 8;

    @Final
    @Mutable
    @Shadow
    private Map<String, Tag> f_128329_;

    @Inject(method = "<init>()V", at = @At("RETURN"))
    private void selraro$smallDefaultMap(CallbackInfo ci) {
        // The flag is read on every construction, so changing it affects only tags created
        // afterwards.
        if (MemoryConfig.enableCompoundTagSmallMaps()) {
            this.f_128329_ = new HashMap<>(4);
        }
    }

    @Inject(method = "<init>(Ljava/util/Map;)V", at = @At("RETURN"))
    private void selraro$smallLoadedMap(Map<String, Tag> source, CallbackInfo ci) {
        if (!MemoryConfig.enableCompoundTagSmallMaps()) {
            return;
        }
        // Only HashMap sources are repacked; with any other Map, the field keeps whatever the
        // constructor stored.
        if (!(source instanceof HashMap)) {
            return;
        }
        int size = source.size();
        if (size > SELRARO$SMALL_LOAD_THRESHOLD) {
            return;
        }
        // Size 0 or 1 picks capacity 2, size 2 or 3 picks 4, and size 4 through 8 picks 8; for
        // example, a 5-entry source becomes new HashMap<>(8).
        int initial = size <= 1 ? 2 : (size <= 3 ? 4 : 8);
        HashMap<String, Tag> packed = new HashMap<>(initial);
        // putAll copies the mappings, so later puts or removals on source are not seen by this
        // tag.
        packed.putAll(source);
        this.f_128329_ = packed;
        // Counted only on the path that actually replaced the field.
        SelraroCounters.COMPOUND_TAG_LOAD_REPACK.increment();
    }
}
