/*
 * Puts a long-keyed cache in front of the object-keyed map lookup inside
 * WalkNodeEvaluator.hasCollisions. prepare stores the BlockPos from the mob's m_20183_ as the
 * origin and empties the cache, and done empties it again, so entries last for one prepare-to-done
 * run. Each box canPack accepts is packed by PackedAabb relative to that origin, then looked up or
 * tested and stored.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.config.MemoryConfig;
import com.github.selraro.memory.SelraroCounters;
import com.github.selraro.memory.header.PackedAabb;

import it.unimi.dsi.fastutil.longs.Long2BooleanMap;
import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMap;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorPackedCollisionCacheMixin {

	@Unique
	private final Long2BooleanMap selraro$packedCollisionCache = new Long2BooleanOpenHashMap(256);

	/**
	 * Written only in prepare, so a packed key means the same box only within the run that set
	 * them.
	 */
	@Unique
	private int selraro$originX, selraro$originY, selraro$originZ;

	@Inject(method = "prepare", at = @At("TAIL"))
	private void selraro$preparePackedCache(PathNavigationRegion level, Mob mob, CallbackInfo ci) {

		BlockPos origin = mob.m_20183_();
		this.selraro$originX = origin.m_123341_();
		this.selraro$originY = origin.m_123342_();
		this.selraro$originZ = origin.m_123343_();
		this.selraro$packedCollisionCache.clear();
	}

	@Inject(method = "done", at = @At("HEAD"))
	private void selraro$clearPackedCache(CallbackInfo ci) {

		this.selraro$packedCollisionCache.clear();
	}

	@Redirect(method = "hasCollisions", at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/objects/Object2BooleanMap;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Predicate;)Z", remap = false), require = 0, expect = 1)
	private boolean selraro$packedCollisionCacheLookup(Object2BooleanMap<Object> map, Object key, Predicate<Object> predicate) {
		if (key instanceof AABB box && MemoryConfig.cachedPackedAabbPathCache() && this.selraro$canPack(box)) {
			long packed = PackedAabb.pack(box, this.selraro$originX, this.selraro$originY, this.selraro$originZ);
			// containsKey is checked first because get returns the default value for a missing
			// key, which looks the same as a stored false.
			if (this.selraro$packedCollisionCache.containsKey(packed)) {
				SelraroCounters.PATH_PACKED_CACHE_HIT.increment();
				return this.selraro$packedCollisionCache.get(packed);
			}
			SelraroCounters.PATH_PACKED_CACHE_MISS.increment();
			// This path never writes to the original map.
			boolean collides = predicate.test(box);
			this.selraro$packedCollisionCache.put(packed, collides);
			return collides;
		}
		// Reached for non-AABB keys, with the setting off, or for a box canPack rejects.
		SelraroCounters.PATH_PACKED_CACHE_FALLBACK.increment();

		return map.computeIfAbsent(key, predicate);
	}

	@Unique
	private boolean selraro$canPack(AABB box) {
		final double maxExtentXUnits = 63.0;
		final double maxExtentYZUnits = 31.0;
		final double maxDeltaUnits = 32767.0;

		// Offsets are in sixteenths of a block: a box starting 0.5 past originX and 1 wide gives
		// dMinX 8 and sizeX 16, while a 0.6-wide box gives 9.6 and is rejected.
		double dMinX = Math.abs((box.f_82288_ - this.selraro$originX) / 0.0625);
		double dMinY = Math.abs((box.f_82289_ - this.selraro$originY) / 0.0625);
		double dMinZ = Math.abs((box.f_82290_ - this.selraro$originZ) / 0.0625);

		double sizeX = Math.abs((box.f_82291_ - box.f_82288_) / 0.0625);
		double sizeY = Math.abs((box.f_82292_ - box.f_82289_) / 0.0625);
		double sizeZ = Math.abs((box.f_82293_ - box.f_82290_) / 0.0625);

		// Only a box on the 1/16-block grid packs to a key of its own; any other box would share
		// its rounded key with boxes up to 1/32 block away and read their collision result.
		boolean onGrid = dMinX == Math.rint(dMinX) && dMinY == Math.rint(dMinY) && dMinZ == Math.rint(dMinZ)
			&& sizeX == Math.rint(sizeX) && sizeY == Math.rint(sizeY) && sizeZ == Math.rint(sizeZ);

		// Caps offsets at 32767 sixteenths, the X extent at 63 and the Y and Z extents at 31.
		return onGrid && dMinX <= maxDeltaUnits && dMinY <= maxDeltaUnits && dMinZ <= maxDeltaUnits && sizeX <= maxExtentXUnits && sizeY <= maxExtentYZUnits && sizeZ <= maxExtentYZUnits;
	}
}
