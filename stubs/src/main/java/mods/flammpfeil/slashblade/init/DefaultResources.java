// Stand-in for SlashBlade's default resource ids.
package mods.flammpfeil.slashblade.init;

import mods.flammpfeil.slashblade.SlashBlade;

import net.minecraft.resources.ResourceLocation;

public final class DefaultResources {
    public static final ResourceLocation ExMotionLocation = SlashBlade.prefix("combostate/old_motion.vmd");
}
