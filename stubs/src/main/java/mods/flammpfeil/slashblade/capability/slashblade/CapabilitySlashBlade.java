// Stand-in for SlashBlade's blade-state capability key.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraftforge.common.capabilities.Capability;

public final class CapabilitySlashBlade {
    public static final Capability<ISlashBladeState> BLADESTATE = new Capability<>("slashblade:bladestate");
}
