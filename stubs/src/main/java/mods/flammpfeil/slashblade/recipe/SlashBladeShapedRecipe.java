// Stand-in for SlashBlade's shaped recipe: a new blade carrying the enchantments of the blades in the grid.
package mods.flammpfeil.slashblade.recipe;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class SlashBladeShapedRecipe {
    private final Item result;

    public SlashBladeShapedRecipe(Item result) {
        this.result = result;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack output = new ItemStack(result);
        for (ItemStack stack : container.m_280657_()) {
            if (stack.m_41720_() instanceof ItemSlashBlade) {
                updateEnchantment(output, stack);
            }
        }
        return output;
    }

    /** The ingredient's enchantments overwrite the result's. */
    public void updateEnchantment(ItemStack result, ItemStack ingredient) {
        Map<Enchantment, Integer> enchantments = result.getAllEnchantments();
        enchantments.putAll(ingredient.getAllEnchantments());
        EnchantmentHelper.m_44865_(enchantments, result);
    }
}
