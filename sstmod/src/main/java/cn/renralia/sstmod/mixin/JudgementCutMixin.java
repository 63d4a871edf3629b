/*
 * Lengthens Judgement Cut ranges while GodSlashArts reports that the user is performing the god
 * slash. It swaps four double literals in SlashBlade's two Judgement Cut methods for GodSlashArts
 * constants. Each handler receives the literal and the method's LivingEntity argument. It returns
 * either the replacement constant or the untouched literal, so other users keep the normal values.
 */
package cn.renralia.sstmod.mixin;

import cn.renralia.sstmod.specialattack.GodSlashArts;

import mods.flammpfeil.slashblade.slasharts.JudgementCut;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = JudgementCut.class, remap = false)
public abstract class JudgementCutMixin {

    @ModifyConstant(
            method = "doJudgementCut(Lnet/minecraft/world/entity/LivingEntity;)Lmods/flammpfeil/slashblade/entity/EntityJudgementCut;",
            constant = @Constant(doubleValue = 5.0)
    )
    private static double sstmod$increaseTargetDistance(double original, LivingEntity user) {
        return GodSlashArts.isUsingGodSlash(user) ? GodSlashArts.TARGET_DISTANCE : original;
    }

    @ModifyConstant(
            method = "doJudgementCut(Lnet/minecraft/world/entity/LivingEntity;)Lmods/flammpfeil/slashblade/entity/EntityJudgementCut;",
            constant = @Constant(doubleValue = 7.0)
    )
    private static double sstmod$increaseBlockDistance(double original, LivingEntity user) {
        return GodSlashArts.isUsingGodSlash(user) ? GodSlashArts.BLOCK_DISTANCE : original;
    }

    /**
     * doJudgementCutSuper has two literals changed, 48.0 and 32.0, and each is checked against the
     * same user independently.
     */
    @ModifyConstant(
            method = "doJudgementCutSuper(Lnet/minecraft/world/entity/LivingEntity;Ljava/util/List;)V",
            constant = @Constant(doubleValue = 48.0)
    )
    private static double sstmod$increaseSuperSearchRadius(double original, LivingEntity user) {
        return GodSlashArts.isUsingGodSlash(user) ? GodSlashArts.SUPER_SEARCH_RADIUS : original;
    }

    @ModifyConstant(
            method = "doJudgementCutSuper(Lnet/minecraft/world/entity/LivingEntity;Ljava/util/List;)V",
            constant = @Constant(doubleValue = 32.0)
    )
    private static double sstmod$increaseSuperReachBonus(double original, LivingEntity user) {
        return GodSlashArts.isUsingGodSlash(user) ? GodSlashArts.SUPER_REACH_BONUS : original;
    }
}
