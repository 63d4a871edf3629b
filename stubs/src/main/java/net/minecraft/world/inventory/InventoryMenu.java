// Stand-in for Minecraft's player inventory menu: a slot for each inventory index.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        for (int index = 0; index < inventory.m_6643_(); index++) {
            // Menu slot equals inventory index here, unlike Minecraft's menu, which starts with
            // crafting slots.
            m_38897_(new Slot(inventory, index));
        }
    }
}
