// Stand-in for Minecraft's menu: slots, the carried stack and clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** getCarried */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    /** broadcastChanges: the stand-in has no client to send slot changes to. */
    public void m_38946_() {
    }

    /** A pickup click swaps the carried stack with the slot's. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only swaps; Minecraft also merges or splits stacks by button.
        if (clickType == ClickType.PICKUP && slotId >= 0 && slotId < f_38839_.size()) {
            Slot slot = f_38839_.get(slotId);
            ItemStack inSlot = slot.m_7993_();
            slot.m_5852_(carried);
            carried = inSlot;
        }
    }
}
