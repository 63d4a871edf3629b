// Stand-in for SlashBlade's mod class: its namespace.
package mods.flammpfeil.slashblade;

import net.minecraft.resources.ResourceLocation;

public final class SlashBlade {
    public static final String MODID = "slashblade";

    public static ResourceLocation prefix(String path) {
        return new ResourceLocation(MODID, path);
    }
}
