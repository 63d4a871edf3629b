// Stand-in for SlashBlade's blade item: each stack carries a blade state.
package mods.flammpfeil.slashblade.item;

import mods.flammpfeil.slashblade.capability.slashblade.CapabilitySlashBlade;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class ItemSlashBlade extends Item {
    public static final Capability<ISlashBladeState> BLADESTATE = CapabilitySlashBlade.BLADESTATE;

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        ISlashBladeState state = new SlashBladeState();
        return new ICapabilityProvider() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> LazyOptional<T> getCapability(Capability<T> cap) {
                return cap == BLADESTATE ? LazyOptional.of((T) state) : LazyOptional.empty();
            }
        };
    }
}
