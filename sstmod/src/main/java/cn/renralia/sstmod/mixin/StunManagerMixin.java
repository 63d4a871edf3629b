/*
 * Stops SlashBlade from stunning a fixed set of boss entity types. It checks at the head of
 * setStun and cancels the whole call, so neither the stun nor its duration is applied. The block
 * is lifted while GodSlashArts.isApplyingStun() is true, which lets that stun reach the listed
 * bosses.
 */
package cn.renralia.sstmod.mixin;

import cn.renralia.sstmod.specialattack.GodSlashArts;

import java.util.Set;

import mods.flammpfeil.slashblade.ability.StunManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StunManager.class)
public abstract class StunManagerMixin {
    /**
     * Each entry must equal the entity type's full namespaced registry id string exactly. Set.of
     * throws at class initialisation if an entry is duplicated.
     */
    @Unique
    private static final Set<String> sstmod$Boss = Set.of(
            "callfromthedepth_:deepdarkestspawn",
            "callfromthedepth_:deepdarkestspwansecondphase",
            "legendary_monsters:posessed_paladin",
            "legendary_monsters:endersent",
            "legendary_monsters:withered_abomination",
            "legendary_monsters:lava_eater",
            "legendary_monsters:frostbitten_golem",
            "legendary_monsters:cloud_golem",
            "legendary_monsters:overgrown_colossus",
            "legendary_monsters:ancient_guardian"
    );

    @Inject(
            method = "setStun(Lnet/minecraft/world/entity/LivingEntity;J)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void disableStun(LivingEntity target, long duration, CallbackInfo ci) {
        // The id comes from the target's entity type, so every entity of a listed type is covered,
        // not individual entities.
        ResourceLocation id = EntityType.m_20613_(target.m_6095_());
        // Only listed types are ever cancelled. Any other target falls through to the normal
        // setStun.
        if (!GodSlashArts.isApplyingStun() && sstmod$Boss.contains(id.toString())) {
            ci.cancel();
        }
    }
}
