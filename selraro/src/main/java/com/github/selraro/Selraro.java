package com.github.selraro;

import com.github.selraro.config.MemoryConfig;
import com.github.selraro.memory.SlackTrimmer;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(Selraro.MODID)
public class Selraro {
    public static final String MODID = "selraro";

    public Selraro() {
        // COMMON config. MemoryConfig.onLoad copies its values into the switches once the file
        // loads.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MemoryConfig.SPEC);
        // The trimmer's tick listeners: nothing else trims the collections the mixins hand it.
        MinecraftForge.EVENT_BUS.register(SlackTrimmer.class);
    }
}
