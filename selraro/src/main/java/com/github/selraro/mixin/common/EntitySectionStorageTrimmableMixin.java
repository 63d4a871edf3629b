/*
 * Registers the single Long2ObjectMap field of each new EntitySectionStorage with SlackTrimmer,
 * paired with Long2ObjectOpenHashMap::trim. The injection runs at constructor return, after the
 * final field is assigned.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.SlackTrimmer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.entity.EntitySectionStorage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntitySectionStorage.class)
public abstract class EntitySectionStorageTrimmableMixin {
    @Shadow
    @Final
    private Long2ObjectMap<?> f_156852_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$registerSections(CallbackInfo ci) {
        // If the field holds any other implementation, registration is skipped and the map is
        // never trimmed.
        if (this.f_156852_ instanceof Long2ObjectOpenHashMap<?> map) {
            SlackTrimmer.trackTrimmable(map, Long2ObjectOpenHashMap::trim);
        }
    }
}
