// Stand-in for Minecraft's item stack: item, tag (damage and enchantments live in it) and Forge capabilities.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final ICapabilityProvider capabilities;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
        this.capabilities = item == null ? null : item.initCapabilities(this, null);
    }

    /** isEmpty */
    public boolean m_41619_() {
        // No count is kept, so only a null item is empty. Minecraft also treats air and a count of
        // zero or less as empty.
        return item == null;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (!m_41784_().m_128425_(key, 10)) {
            tag.m_128365_(key, new CompoundTag());
        }
        return tag.m_128469_(key);
    }

    /** getDamageValue */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /** setDamageValue */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(cap);
    }

    /** enchant */
    public void m_41663_(Enchantment enchantment, int level) {
        // Stores a compound keyed by id, not Minecraft's list of id and level entries.
        m_41698_("Enchantments").m_128405_(enchantment.getId(), level);
    }

    /** Forge: the stack's enchantments and levels, a new map. */
    public Map<Enchantment, Integer> getAllEnchantments() {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        if (tag != null && tag.m_128425_("Enchantments", 10)) {
            CompoundTag list = tag.m_128469_("Enchantments");
            for (String id : list.m_128431_()) {
                enchantments.put(Enchantment.byId(id), list.m_128451_(id));
            }
        }
        return enchantments;
    }
}
