// Stand-in for Minecraft's enchantment helper.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** setEnchantments: replaces the stack's enchantments; none removes the entry. */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        CompoundTag list = new CompoundTag();
        enchantments.forEach((enchantment, level) -> list.m_128405_(enchantment.getId(), level));
        if (list.m_128456_()) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_("Enchantments");
            }
        } else {
            // Unlike Minecraft, enchanted books are not given StoredEnchantments here.
            stack.m_41784_().m_128365_("Enchantments", list);
        }
    }
}
