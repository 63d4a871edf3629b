// Stand-in for Minecraft's player inventory: main, armour and offhand lists and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = empty(36);
    public final List<ItemStack> f_35975_ = empty(4);
    public final List<ItemStack> f_35976_ = empty(1);
    public int f_35977_;

    private static List<ItemStack> empty(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    /** getSelected */
    public ItemStack m_36056_() {
        // Minecraft returns the empty stack when the selection is past the hotbar; this does not.
        return f_35974_.get(f_35977_);
    }

    private List<ItemStack> list(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private int offset(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Slot 41 and above throw here, where Minecraft returns the empty stack.
        return list(slot).get(offset(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        list(slot).set(offset(slot), stack);
    }

    @Override
    public void m_6596_() {
    }
}
