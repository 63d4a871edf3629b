// Stand-in for Minecraft's crafting grid.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class CraftingContainer implements Container {
    private final List<ItemStack> items;

    public CraftingContainer(List<ItemStack> items) {
        this.items = new ArrayList<>(items);
    }

    /** getItems */
    public List<ItemStack> m_280657_() {
        return items;
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // No menu is told of the change, unlike Minecraft's grid, which calls slotsChanged.
        items.set(slot, stack);
    }

    @Override
    public void m_6596_() {
    }
}
