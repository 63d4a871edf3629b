/*
 * Defines four boolean options in one Forge spec, each defaulting to true, under the memory,
 * pathfinding and spawning sections. When config events arrive, their values are copied into plain
 * static fields. The mixins call the static getters, which only read those fields, so no lookup
 * goes through the spec on their paths.
 */
package com.github.selraro.config;

import com.github.selraro.Selraro;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The switches read by the mixins. They stay off until the config loads, since CompoundTag and
 * ResourceLocation are used long before that.
 */
@Mod.EventBusSubscriber(modid = Selraro.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MemoryConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue COMPOUND_TAG_SMALL_MAPS = BUILDER
        .comment("Give new and small loaded CompoundTags small HashMaps.")
        .define("memory.compoundTagSmallMaps", true);

    private static final ForgeConfigSpec.BooleanValue RL_TO_STRING_CACHE = BUILDER
        .comment("Cache ResourceLocation.toString results.")
        .define("memory.resourceLocationToStringCache", true);

    private static final ForgeConfigSpec.BooleanValue PACKED_AABB_PATH_CACHE = BUILDER
        .comment("Cache path-finding collision results under boxes packed into longs.")
        .define("pathfinding.packedAabbCollisionCache", true);

    private static final ForgeConfigSpec.BooleanValue SPAWNER_DISTANCE_PATCH = BUILDER
        .comment("Check natural spawn distances without temporary vectors.")
        .define("spawning.spawnDistancePatch", true);

    /**
     * Built after the four defines above, which textual static initialisation order guarantees; an
     * option defined after this line would be missing from SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private static boolean compoundTagSmallMaps;
    private static boolean rlToStringCache;
    private static boolean packedAabbPathCache;
    private static boolean spawnerDistancePatch;

    private MemoryConfig() {
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        compoundTagSmallMaps = COMPOUND_TAG_SMALL_MAPS.get();
        rlToStringCache = RL_TO_STRING_CACHE.get();
        packedAabbPathCache = PACKED_AABB_PATH_CACHE.get();
        spawnerDistancePatch = SPAWNER_DISTANCE_PATCH.get();
    }

    /**
     * Returns the value copied at the last load.
     */
    public static boolean enableCompoundTagSmallMaps() {
        return compoundTagSmallMaps;
    }

    public static boolean cachedRlToStringCache() {
        return rlToStringCache;
    }

    public static boolean cachedPackedAabbPathCache() {
        return packedAabbPathCache;
    }

    public static boolean cachedSpawnerDistancePatch() {
        return spawnerDistancePatch;
    }
}
