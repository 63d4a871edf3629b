/*
 * Registers up to seven of ChunkMap's fastutil collections with SlackTrimmer at constructor
 * return, pairing each with the trim method of its concrete class. The two fields declared as
 * Long2ObjectLinkedOpenHashMap are registered unconditionally. The other five are declared through
 * interfaces and are registered only when an instanceof check confirms the open-hash
 * implementation. No trim is called here; the trimming is left to SlackTrimmer.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.memory.SlackTrimmer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkMap.class)
public abstract class ChunkMapTrimmableMixin {
    @Shadow
    @Final
    private Long2ObjectLinkedOpenHashMap<ChunkHolder> f_140129_;

    @Shadow
    @Final
    private Long2ObjectLinkedOpenHashMap<ChunkHolder> f_140131_;

    @Shadow
    @Final
    LongSet f_140139_;

    @Shadow
    @Final
    private Int2ObjectMap<?> f_140150_;

    @Shadow
    @Final
    private Long2ByteMap f_140151_;

    @Shadow
    @Final
    private Long2LongMap f_202981_;

    @Shadow
    @Final
    private LongSet f_140132_;

    /**
     * RETURN placement matters: the final fields are assigned by the constructor, and registering
     * any earlier would hand SlackTrimmer null references.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$registerTrimmables(CallbackInfo ci) {
        // The method reference is unbound, so the tracker receives a function that takes the
        // collection as its argument and can apply it to the registered instance later.
        SlackTrimmer.trackTrimmable(this.f_140129_, Long2ObjectLinkedOpenHashMap::trim);
        SlackTrimmer.trackTrimmable(this.f_140131_, Long2ObjectLinkedOpenHashMap::trim);
        // LongSet itself has no trim method, so the pattern both filters out other implementations
        // and supplies the typed variable that LongOpenHashSet::trim needs.
        if (this.f_140139_ instanceof LongOpenHashSet set) {
            SlackTrimmer.trackTrimmable(set, LongOpenHashSet::trim);
        }
        if (this.f_140132_ instanceof LongOpenHashSet set) {
            SlackTrimmer.trackTrimmable(set, LongOpenHashSet::trim);
        }
        // A wildcard pattern is used because the value type is unknown here; trim does not depend
        // on it.
        if (this.f_140150_ instanceof Int2ObjectOpenHashMap<?> map) {
            SlackTrimmer.trackTrimmable(map, Int2ObjectOpenHashMap::trim);
        }
        if (this.f_140151_ instanceof Long2ByteOpenHashMap map) {
            SlackTrimmer.trackTrimmable(map, Long2ByteOpenHashMap::trim);
        }
        // This field and the Long2ByteMap field above follow the same rule: any other Map
        // implementation is silently left untracked.
        if (this.f_202981_ instanceof Long2LongOpenHashMap map) {
            SlackTrimmer.trackTrimmable(map, Long2LongOpenHashMap::trim);
        }
    }
}
