/*
 * Mod entry class for the "atlas" id; its constructor registers Config.SPEC as the common config,
 * which drives Config.onLoad.
 */
package cn.renralia.atlas;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("atlas")
public class Atlas {
    public static final String MODID = "atlas";

    public Atlas() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
