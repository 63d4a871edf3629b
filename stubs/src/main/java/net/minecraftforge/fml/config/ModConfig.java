// Stand-in for FML's mod config: a spec, its owner and its file name.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final IEventBus modBus;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, IEventBus modBus) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.modBus = modBus;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public IEventBus getModBus() {
        return modBus;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}
