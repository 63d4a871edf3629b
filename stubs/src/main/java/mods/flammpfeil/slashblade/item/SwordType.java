// Stand-in for SlashBlade's sword types of a blade stack.
package mods.flammpfeil.slashblade.item;

import java.util.EnumSet;

import net.minecraft.world.item.ItemStack;

public enum SwordType {
    BEWITCHED;

    /** A blade's types: BEWITCHED when its state is bewitched. */
    public static EnumSet<SwordType> from(ItemStack stack) {
        EnumSet<SwordType> types = EnumSet.noneOf(SwordType.class);
        stack.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            if (state.isDefaultBewitched()) {
                types.add(BEWITCHED);
            }
        });
        return types;
    }
}
