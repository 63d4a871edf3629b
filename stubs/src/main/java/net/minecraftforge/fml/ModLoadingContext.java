// Stand-in for FML's loading context: the mod being constructed and the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** Every config registered so far, in registration order; the loader loads them. */
    public static final List<ModConfig> CONFIGS = new ArrayList<>();

    private String activeModId;
    private IEventBus activeModBus;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActive(String modId, IEventBus modBus) {
        this.activeModId = modId;
        this.activeModBus = modBus;
    }

    public IEventBus getModEventBus() {
        return activeModBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        CONFIGS.add(new ModConfig(type, spec, activeModId, activeModBus));
    }
}
