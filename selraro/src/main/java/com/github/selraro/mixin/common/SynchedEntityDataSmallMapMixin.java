/*
 * Once each SynchedEntityData constructor returns, its int-keyed item map is replaced with a new
 * fastutil open hash map sized for eight entries.
 */
package com.github.selraro.mixin.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SynchedEntityData.class)
public abstract class SynchedEntityDataSmallMapMixin {

	@Mutable
	@Final
	@Shadow
	private Int2ObjectMap<SynchedEntityData.DataItem<?>> f_135345_;

	@Inject(method = "<init>", at = @At("RETURN"))
	private void selraro$smallItemsById(CallbackInfo ci) {
		this.f_135345_ = new Int2ObjectOpenHashMap<>(8);
	}
}
