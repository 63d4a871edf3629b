package com.github.selraro.memory.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class SelraroCaches {
    /** Each location's toString result, shared by all threads. */
    public static final Map<ResourceLocation, String> RL_TO_STRING = new ConcurrentHashMap<>();

    private SelraroCaches() {
    }
}
