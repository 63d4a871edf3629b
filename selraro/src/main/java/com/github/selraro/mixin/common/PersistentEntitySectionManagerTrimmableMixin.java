/*
 * Hands three fastutil collections held by each PersistentEntitySectionManager to SlackTrimmer
 * when its constructor returns: two Long2ObjectMap fields and one LongSet. Each is registered only
 * if it is the open-hash implementation, paired with that class's trim method; other
 * implementations are left untouched. Registration is the only effect, and trimming happens
 * whenever SlackTrimmer invokes the stored method.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.SlackTrimmer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PersistentEntitySectionManager.class)
public abstract class PersistentEntitySectionManagerTrimmableMixin {
    @Shadow
    @Final
    private Long2ObjectMap<?> f_157497_;

    @Shadow
    @Final
    private Long2ObjectMap<?> f_157498_;

    @Shadow
    @Final
    private LongSet f_157499_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$registerEntitySectionTrimmables(CallbackInfo ci) {
        // The two maps are checked and registered separately, so SlackTrimmer holds two entries
        // even though they share the same trimmer.
        if (this.f_157497_ instanceof Long2ObjectOpenHashMap<?> map) {
            SlackTrimmer.trackTrimmable(map, Long2ObjectOpenHashMap::trim);
        }
        if (this.f_157498_ instanceof Long2ObjectOpenHashMap<?> map) {
            SlackTrimmer.trackTrimmable(map, Long2ObjectOpenHashMap::trim);
        }
        // Same rule for the set: it is skipped unless it is a LongOpenHashSet.
        if (this.f_157499_ instanceof LongOpenHashSet set) {
            SlackTrimmer.trackTrimmable(set, LongOpenHashSet::trim);
        }
    }
}
