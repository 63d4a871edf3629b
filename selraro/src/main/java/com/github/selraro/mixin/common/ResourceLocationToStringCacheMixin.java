/*
 * Caches the string form of each ResourceLocation in SelraroCaches.RL_TO_STRING while
 * MemoryConfig.cachedRlToStringCache() is on. A HEAD hook answers from the cache, and on a miss a
 * RETURN hook stores what the original method produced.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.config.MemoryConfig;
import com.github.selraro.memory.SelraroCounters;
import com.github.selraro.memory.cache.SelraroCaches;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ResourceLocation.class)
public abstract class ResourceLocationToStringCacheMixin {

	@Inject(method = "toString", at = @At("HEAD"), cancellable = true)
	private void selraro$toStringCacheHit(CallbackInfoReturnable<String> cir) {
		if (!MemoryConfig.cachedRlToStringCache()) {
			return;
		}
		ResourceLocation self = (ResourceLocation) (Object) this;
		String cached = SelraroCaches.RL_TO_STRING.get(self);
		if (cached != null) {
			SelraroCounters.RL_TOSTRING_CACHE_HIT.increment();
			// Setting the return value cancels the call, so for a hit the original body and the
			// fill hook below do not run.
			cir.setReturnValue(cached);
		}
	}

	@Inject(method = "toString", at = @At("RETURN"))
	private void selraro$toStringCacheFill(CallbackInfoReturnable<String> cir) {
		if (!MemoryConfig.cachedRlToStringCache()) {
			return;
		}
		ResourceLocation self = (ResourceLocation) (Object) this;
		String result = cir.getReturnValue();
		// A null result is neither cached nor counted as a miss.
		if (result != null) {
			SelraroCaches.RL_TO_STRING.put(self, result);
			SelraroCounters.RL_TOSTRING_CACHE_MISS.increment();
		}
	}
}
