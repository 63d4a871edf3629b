/*
 * Right after FontSet is constructed, replaces its final Int2ObjectMap<IntList> field, which
 * @Mutable lets the injected method assign, with a fresh fastutil Int2ObjectOpenHashMap presized
 * for 512 entries.
 */
package com.github.selraro.mixin.client;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.gui.font.FontSet;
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
@Mixin(FontSet.class)
public abstract class FontSetSmallMapMixin {
    @Final
    @Mutable
    @Shadow
    private Int2ObjectMap<IntList> f_95058_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$smallGlyphsByWidth(CallbackInfo ci) {
        // The replacement starts empty, so any entries the constructor already put in the old map
        // are dropped with it; it is sized so that 512 entries fit before a rehash.
        this.f_95058_ = new Int2ObjectOpenHashMap<>(512);
    }
}
