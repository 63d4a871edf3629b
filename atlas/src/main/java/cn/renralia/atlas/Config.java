/*
 * Declares the mod's common config spec and mirrors its values into public static fields that
 * other classes read directly. Every setting is defined on one shared builder in declaration
 * order, and SPEC is built from that builder only after all of them, so a new setting must be
 * declared above SPEC to be part of it. onLoad, delivered on the mod event bus, copies every value
 * into the plain fields. Until the first load event arrives, those fields hold Java defaults
 * (false and 0), not the defaults declared in the spec.
 */
package cn.renralia.atlas;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = Atlas.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {
    /**
     * Static initialisation order matters here: the builder must exist before the value fields
     * below call into it.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue ENABLE_ENTITY_QUERY_SNAPSHOTS = BUILDER
        .comment("Enable reusable server-side entity query snapshots for AI and module logic.")
        .define("entityQuery.enableSnapshots", true);

    /**
     * The lower bound of 1 keeps the rebuild interval positive, so no configured value can mean
     * "every zero ticks".
     */
    private static final ForgeConfigSpec.IntValue ENTITY_QUERY_SNAPSHOT_INTERVAL_TICKS = BUILDER
        .comment("How often entity query snapshots are rebuilt. Lower values are fresher but cost more CPU.")
        .defineInRange("entityQuery.snapshotIntervalTicks", 5, 1, 100);

    /**
     * Ranged values are validated by the spec, so a loaded value always lies in 128..262144 and
     * can be used as a cap without further checks.
     */
    private static final ForgeConfigSpec.IntValue MAX_SNAPSHOT_ENTITIES_PER_LEVEL = BUILDER
        .comment("Maximum living entities stored in each dimension snapshot.")
        .defineInRange("entityQuery.maxSnapshotEntitiesPerLevel", 8192, 128, 262144);

    private static final ForgeConfigSpec.BooleanValue ENABLE_CONSERVATIVE_WORLDGEN_SCHEDULING = BUILDER
        .comment("Limit runnable admission for actual chunk generation stages while preserving vanilla chunk priorities.")
        .define("worldgen.enableConservativeScheduling", true);

    private static final ForgeConfigSpec.BooleanValue ENABLE_TELEPORT_CHUNK_WARMUP = BUILDER
        .comment("Start target chunk IO/generation early when a server player teleports. Entity movement still runs on the server thread.")
        .define("teleport.enableChunkWarmup", true);

    /**
     * A radius of 0 is allowed, which leaves only the target position itself to consider.
     */
    private static final ForgeConfigSpec.IntValue TELEPORT_LANDING_WARMUP_RADIUS_BLOCKS = BUILDER
        .comment("Radius around direct teleport targets to prewarm for safe-landing searches.")
        .defineInRange("teleport.landingWarmupRadiusBlocks", 32, 0, 512);

    private static final ForgeConfigSpec.IntValue TELEPORT_PORTAL_WARMUP_RADIUS_BLOCKS = BUILDER
        .comment("Radius around predicted portal-search centers to prewarm before vanilla or custom portal lookup.")
        .defineInRange("teleport.portalWarmupRadiusBlocks", 128, 0, 1024);

    /**
     * The lower bound of 1 means a warmup may schedule at least one chunk whenever it runs.
     */
    private static final ForgeConfigSpec.IntValue TELEPORT_MAX_SEARCH_WARMUP_CHUNKS = BUILDER
        .comment("Maximum chunks scheduled for one teleport search warmup. Chunks closest to the target are scheduled first.")
        .defineInRange("teleport.maxSearchWarmupChunks", 96, 1, 1024);

    /**
     * Built once, at class initialisation. Settings defined on BUILDER after this line would not
     * belong to the spec.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * These plain copies are read without calling get(). They change only when onLoad runs, so
     * callers may see stale values between a config file change and the next event.
     */
    public static boolean enableEntityQuerySnapshots;
    public static int entityQuerySnapshotIntervalTicks;
    public static int maxSnapshotEntitiesPerLevel;
    public static boolean enableConservativeWorldgenScheduling;
    public static boolean enableTeleportChunkWarmup;
    public static int teleportLandingWarmupRadiusBlocks;
    public static int teleportPortalWarmupRadiusBlocks;
    public static int teleportMaxSearchWarmupChunks;

    private Config() {
    }

    /**
     * The event's config is not inspected, so every config event this subscriber receives
     * refreshes all fields, including reload events.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        enableEntityQuerySnapshots = ENABLE_ENTITY_QUERY_SNAPSHOTS.get();
        entityQuerySnapshotIntervalTicks = ENTITY_QUERY_SNAPSHOT_INTERVAL_TICKS.get();
        maxSnapshotEntitiesPerLevel = MAX_SNAPSHOT_ENTITIES_PER_LEVEL.get();
        enableConservativeWorldgenScheduling = ENABLE_CONSERVATIVE_WORLDGEN_SCHEDULING.get();
        enableTeleportChunkWarmup = ENABLE_TELEPORT_CHUNK_WARMUP.get();
        teleportLandingWarmupRadiusBlocks = TELEPORT_LANDING_WARMUP_RADIUS_BLOCKS.get();
        teleportPortalWarmupRadiusBlocks = TELEPORT_PORTAL_WARMUP_RADIUS_BLOCKS.get();
        teleportMaxSearchWarmupChunks = TELEPORT_MAX_SEARCH_WARMUP_CHUNKS.get();
    }
}
