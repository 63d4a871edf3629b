// Stand-in for Minecraft's item; Forge's capability hook for its stacks.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class Item {
    /** The capabilities a new stack of this item carries; none by default. */
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return null;
    }
}
