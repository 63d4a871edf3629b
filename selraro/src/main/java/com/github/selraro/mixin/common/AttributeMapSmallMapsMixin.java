/*
 * Shrinks the starting size of AttributeMap's two collections: at constructor return the
 * Attribute-keyed map is replaced by an empty HashMap with capacity 8 and the instance set by an
 * empty HashSet with capacity 2. Later inserts go into the new collections.
 */
package com.github.selraro.mixin.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AttributeMap.class)
public abstract class AttributeMapSmallMapsMixin {
    @Final
    @Mutable
    @Shadow
    private Map<Attribute, AttributeInstance> f_22139_;

    @Final
    @Mutable
    @Shadow
    private Set<AttributeInstance> f_22140_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$smallAttributeMaps(CallbackInfo ci) {
        this.f_22139_ = new HashMap<>(8);
        // HashSet is backed by a HashMap, so capacity 2 gives a threshold of 1 (2 × 0.75,
        // truncated) and the second element added doubles the table to 4.
        this.f_22140_ = new HashSet<>(2);
    }
}
