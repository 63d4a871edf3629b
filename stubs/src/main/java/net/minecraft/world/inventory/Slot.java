// Stand-in for Minecraft's menu slot: one index of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int index;

    public Slot(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return container.m_8020_(index);
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        container.m_6836_(index, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        container.m_6596_();
    }
}
