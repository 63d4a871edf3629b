/*
 * At the return of the SoundEngine constructor, swaps three final map fields, which @Mutable
 * unlocks, for new java.util.HashMaps with explicit initial capacities: 256 for the ChannelHandle
 * map and 16 for each of the two Integer-valued maps. The new maps start empty, so anything stored
 * in the replaced maps during construction is not kept.
 */
package com.github.selraro.mixin.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@OnlyIn(Dist.CLIENT)
@Mixin(SoundEngine.class)
public abstract class SoundEngineSmallMapsMixin {
    @Final
    @Mutable
    @Shadow
    private Map<SoundInstance, ChannelAccess.ChannelHandle> f_120226_;

    @Final
    @Mutable
    @Shadow
    private Map<SoundInstance, Integer> f_120229_;

    @Final
    @Mutable
    @Shadow
    private Map<SoundInstance, Integer> f_120230_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$smallSoundMaps(CallbackInfo ci) {
        // HashMap rounds the request to a power of two, so 256 stays 256 and the table resizes
        // once it holds more than 192 entries (256 × 0.75).
        this.f_120226_ = new HashMap<>(256);
        // 16 matches HashMap's default capacity, so these two resize after 12 entries.
        this.f_120229_ = new HashMap<>(16);
        this.f_120230_ = new HashMap<>(16);
    }
}
