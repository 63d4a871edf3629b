// Stand-in for Minecraft's enchantment: an id, the items it fits and the ones it excludes.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private static final Map<String, Enchantment> BY_ID = new HashMap<>();

    private final String id;
    private final Predicate<Item> category;

    public Enchantment(String id, Predicate<Item> category) {
        this.id = id;
        this.category = category;
        BY_ID.put(id, this);
    }

    public static Enchantment byId(String id) {
        return BY_ID.get(id);
    }

    public String getId() {
        return id;
    }

    /** checkCompatibility: another enchantment may sit beside this one. */
    protected boolean m_5975_(Enchantment other) {
        return this != other;
    }

    /** isCompatibleWith */
    public final boolean m_44695_(Enchantment other) {
        return m_5975_(other) && other.m_5975_(this);
    }

    /** Forge: the enchantment fits the stack's item. */
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return category.test(stack.m_41720_());
    }
}
