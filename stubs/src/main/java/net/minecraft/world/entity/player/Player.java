// Stand-in for Minecraft's player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    /**
     * The menu built on this inventory numbers its slots by inventory index. Minecraft's inventory
     * menu puts the crafting result and grid first, then armour.
     */
    private final Inventory inventory = new Inventory();
    /** inventoryMenu */
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory);
    /** containerMenu */
    public AbstractContainerMenu f_36096_ = f_36095_;

    protected Player(Level level) {
        super(level);
    }

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getMainHandItem: the selected hotbar stack */
    @Override
    public ItemStack m_21205_() {
        return inventory.m_36056_();
    }

    /** Posts PlayerTickEvent START and END around the tick, as Forge does. */
    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
