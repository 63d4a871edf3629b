/*
 * Covers two item fixes. Stacks whose tag is an empty CompoundTag have that tag removed at certain
 * moments, and SlashBladeShapedRecipe.updateEnchantment merges an ingredient's enchantments into
 * the result. The first test triggers the cleanup through login, container open and close, item
 * pickup and inventory clicks, ticking the shared server to see when it runs.
 */
package cn.renralia.sstmod;

import static cn.renralia.sstmod.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.recipe.SlashBladeShapedRecipe;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.Test;

class ItemFixesTest {
    /**
     * Puts a stack with an empty tag into the slot; m_41783_ being null later means the tag was
     * stripped.
     */
    private static ItemStack dirty(ServerPlayer player, int slot) {
        ItemStack stack = new ItemStack(new Item());
        stack.m_41751_(new CompoundTag());
        player.m_150109_().m_6836_(slot, stack);
        return stack;
    }

    @Test
    void emptyTagsCleaned() {
        // The stack is in place before the player joins; the cleanup shows up on the second tick
        // after the join, not the first.
        ServerPlayer late = new ServerPlayer(LEVEL);
        ItemStack beforeLogin = dirty(late, 4);
        SERVER.m_6846_().m_11261_(late);
        tick(1);
        assertNotNull(beforeLogin.m_41783_());
        tick(1);
        assertNull(beforeLogin.m_41783_());

        ServerPlayer player = player();
        // Opening and closing the player's container each start a pass that strips the slot-5
        // stack within two ticks.
        for (Event event : List.<Event>of(new PlayerContainerEvent.Open(player, player.f_36095_),
                new PlayerContainerEvent.Close(player, player.f_36095_))) {
            ItemStack stack = dirty(player, 5);
            MinecraftForge.EVENT_BUS.post(event);
            tick(2);
            assertNull(stack.m_41783_());
        }

        ItemStack picked = new ItemStack(new Item());
        picked.m_41751_(new CompoundTag());
        // Pickup strips the picked stack at once, without a tick.
        MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, new ItemEntity(LEVEL, 0, 0, 0, picked)));
        assertNull(picked.m_41783_());

        ItemStack kept = dirty(player, 6);
        kept.m_41784_().m_128405_("Damage", 3);
        ItemStack before = dirty(player, 7);
        // A click on slot -1 strips the empty tag at once but keeps a tag that holds data (Damage
        // 3). For the next 10 ticks a fresh empty tag in slot 8 is stripped each tick; on the
        // eleventh it stays.
        player.f_36095_.clicked(-1, 1, ClickType.PICKUP, player);
        assertNull(before.m_41783_());
        assertEquals(3, kept.m_41773_());
        for (int i = 0; i < 10; i++) {
            ItemStack later = dirty(player, 8);
            tick(1);
            assertNull(later.m_41783_(), "tick " + i);
        }
        ItemStack after = dirty(player, 8);
        tick(1);
        assertNotNull(after.m_41783_());

        // A QUICK_CRAFT click also starts the per-tick cleaning: two ticks on, a stack added to
        // slot 9 is still stripped on the next tick.
        player.f_36095_.clicked(-1, 0, ClickType.QUICK_CRAFT, player);
        tick(2);
        ItemStack dragged = dirty(player, 9);
        tick(1);
        assertNull(dragged.m_41783_());
    }

    @Test
    void enchantmentMerge() {
        // Merging keeps the higher level of each shared enchantment (sharpness 7 over 5,
        // unbreaking 3 over 1). It drops lure, whose check rejects every item, and smite, whose
        // m_5975_ rejects sharpness already on the result.
        Enchantment sharpness = new Enchantment("sharpness", item -> item instanceof ItemSlashBlade);
        Enchantment unbreaking = new Enchantment("unbreaking", item -> true);
        Enchantment lure = new Enchantment("lure", item -> false);
        Enchantment smite = new Enchantment("smite", item -> true) {
            @Override
            protected boolean m_5975_(Enchantment other) {
                return other != this && other != sharpness;
            }
        };
        ItemStack result = blade(false);
        result.m_41663_(sharpness, 5);
        result.m_41663_(unbreaking, 3);
        ItemStack ingredient = blade(false);
        ingredient.m_41663_(sharpness, 7);
        ingredient.m_41663_(unbreaking, 1);
        ingredient.m_41663_(lure, 2);
        ingredient.m_41663_(smite, 4);
        new SlashBladeShapedRecipe(BLADE).updateEnchantment(result, ingredient);
        assertEquals(Map.of(sharpness, 7, unbreaking, 3), result.getAllEnchantments());
    }
}
