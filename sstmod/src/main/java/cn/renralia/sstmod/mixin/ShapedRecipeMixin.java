/*
 * Changes SlashBlade shaped crafting in two ways. After assemble returns,
 * BladeAffinity.inheritForCrafting merges affinity from eligible grid stacks into the result stack
 * in place. updateEnchantment is cancelled at its head and replaced. The replacement copies each
 * ingredient enchantment onto the result at the higher of the two levels, provided it can be
 * applied at the enchanting table and passes a check against the result's other enchantments.
 */
package cn.renralia.sstmod.mixin;

import cn.renralia.sstmod.slashblade.BladeAffinity;

import java.util.Map;

import mods.flammpfeil.slashblade.recipe.SlashBladeShapedRecipe;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SlashBladeShapedRecipe.class)
public class ShapedRecipeMixin {

    @Inject(
            method = "assemble",
            at = @At("RETURN")
    )
    private void inheritBladeAffinity(CraftingContainer container, RegistryAccess access, CallbackInfoReturnable<ItemStack> cir) {
        // The grid contents are passed as an Iterable of ItemStack. The returned stack is mutated
        // in place, so the return value is never replaced.
        BladeAffinity.inheritForCrafting(cir.getReturnValue(), container.m_280657_());
    }

    @Inject(method = "updateEnchantment", cancellable = true, at = @At("HEAD"), remap = false)
    private void updateEnchantment(ItemStack result, ItemStack ingredient, CallbackInfo ci) {
        Map<Enchantment, Integer> newEnchants = result.getAllEnchantments();
        Map<Enchantment, Integer> oldEnchants = ingredient.getAllEnchantments();
        oldEnchants.forEach((enchant, oldLevel) -> {
            // Example: ingredient level 3 and result level 5 keep 5. If the result lacks the
            // enchantment, it gets 3.
            int newLevel = Math.max(oldLevel, newEnchants.getOrDefault(enchant, 0));
            boolean canApply = enchant.canApplyAtEnchantingTable(result);
            // The enchantment itself is excluded, so it can be raised in level. Because
            // newEnchants grows inside this forEach, later ingredient enchantments are also
            // checked against ones added earlier in the same loop.
            canApply &= newEnchants.keySet().stream().noneMatch(e -> e != enchant && !enchant.m_44695_(e));
            if (canApply) {
                newEnchants.put(enchant, newLevel);
            }
        });
        EnchantmentHelper.m_44865_(newEnchants, result);
        // Cancelling means SlashBlade's own updateEnchantment body never runs after the merge
        // above.
        ci.cancel();
    }
}
