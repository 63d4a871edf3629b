/*
 * Once a PoiManager is constructed, registers its LongSet field with SlackTrimmer together with
 * LongOpenHashSet::trim, but only when the field is a LongOpenHashSet.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.SlackTrimmer;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.entity.ai.village.poi.PoiManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PoiManager.class)
public abstract class PoiManagerTrimmableMixin {
    @Shadow
    @Final
    private LongSet f_27030_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$registerLoadedChunks(CallbackInfo ci) {
        // The unqualified field name refers to the same shadowed instance field as this.f_27030_.
        if (f_27030_ instanceof LongOpenHashSet set) {
            SlackTrimmer.trackTrimmable(set, LongOpenHashSet::trim);
        }
    }
}
