/*
 * Runs the mod inside a host that loads it. The run then checks what the mod does to game objects
 * by reading their private fields and the SelraroCounters counters. start writes a config into a
 * temporary directory before the host loads. config(on) rewrites that file with the switches set
 * together and reloads it, so each test that depends on a switch calls config first. All tests
 * share one host and one config file. Counters are global, so each check compares against a value
 * read earlier in the same test rather than against zero.
 */
package com.github.selraro;

import static com.github.selraro.memory.SelraroCounters.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.selraro.config.MemoryConfig;
import com.github.selraro.memory.SlackTrimmer;
import com.github.selraro.memory.header.PackedBlockPosMap;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntitySectionStorage;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.ProtoChunkTicks;
import net.minecraft.world.ticks.SavedTick;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.HostLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The mod at work, with the host loading the mod and the agent applying selraro.mixins.json; the start runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SelraroTest {
    /**
     * Temporary directory whose selraro-common.toml both start and config write; the host is
     * pointed at it through the host.configDir property.
     */
    private static Path configDir;
    /**
     * Small-maps switch as read before the host loads; startAndConfig expects it to be false at
     * that point.
     */
    private static boolean onBeforeLoad;

    /**
     * The property and the first config file are in place before HostLoader.load runs. That file
     * turns off only the ResourceLocation cache, so startAndConfig can tell a value read from the
     * file apart from the ones it expects to be on after load.
     */
    @BeforeAll
    static void start() throws Exception {
        configDir = Files.createTempDirectory("selraro");
        System.setProperty("host.configDir", configDir.toString());
        Files.writeString(configDir.resolve("selraro-common.toml"), "[memory]\nresourceLocationToStringCache = false\n");
        onBeforeLoad = MemoryConfig.enableCompoundTagSmallMaps();
        HostLoader.load(Dist.CLIENT);
    }

    /**
     * Writes four switches, each set to the same value, replacing the whole file, then asks the
     * host to reload. A test calling config(false) therefore leaves all four off for any test that
     * runs after it without its own config call.
     */
    static void config(boolean on) throws Exception {
        Files.writeString(configDir.resolve("selraro-common.toml"), "[memory]\ncompoundTagSmallMaps = " + on
            + "\nresourceLocationToStringCache = " + on + "\n[pathfinding]\npackedAabbCollisionCache = " + on
            + "\n[spawning]\nspawnDistancePatch = " + on + "\n");
        HostLoader.reloadConfigs();
    }

    /**
     * Starts at the runtime class and climbs superclasses until one declares the named field. For
     * example, it finds "map" on a HashSet directly and finds a field declared by Entity when
     * given a subclass of Entity.
     */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException notHere) {
                // Only when the top of the hierarchy is reached is the last NoSuchFieldException
                // rethrown.
                if (type.getSuperclass() == null) {
                    throw notHere;
                }
            }
        }
    }

    /** A HashMap's or HashSet's threshold, an ArrayList's or fastutil table's array length. */
    static int capacity(Object collection) throws ReflectiveOperationException {
        // A HashSet is measured through its backing HashMap.
        Object inner = collection instanceof HashSet<?> ? field(collection, "map") : collection;
        // For a HashMap the result is its resize threshold, not its table length. For an ArrayList
        // it is the length of elementData, and any other object is assumed to keep a "key" array.
        // Numbers from different kinds of collection therefore aren't comparable with each other.
        return inner instanceof HashMap<?, ?> ? (int) field(inner, "threshold")
            : Array.getLength(field(inner, inner instanceof ArrayList<?> ? "elementData" : "key"));
    }

    /**
     * Order(1) makes this run first, while the config is still the one written by start.
     */
    @Test
    @Order(1)
    void startAndConfig() throws Exception {
        assertFalse(onBeforeLoad);
        assertInstanceOf(Selraro.class, HostLoader.MODS.get(Selraro.MODID));
        assertTrue(MemoryConfig.enableCompoundTagSmallMaps() && MemoryConfig.cachedPackedAabbPathCache());
        assertFalse(MemoryConfig.cachedRlToStringCache());
        // Turning all four switches on must also flip the ResourceLocation cache that the first
        // file set to false.
        config(true);
        assertTrue(MemoryConfig.cachedRlToStringCache() && MemoryConfig.cachedSpawnerDistancePatch());
    }

    @Test
    void smallCollections() throws Exception {
        config(true);
        // With small maps on, a fresh tag's map reports 4. With small maps off, it reports 0.
        assertEquals(4, capacity(field(new CompoundTag(), "f_128329_")));
        CompoundTag small = new CompoundTag();
        CompoundTag large = new CompoundTag();
        // small ends with 3 children and large with 20, and every child is an empty tag.
        for (int i = 0; i < 20; i++) {
            if (i < 3) {
                small.m_128365_("k" + i, new CompoundTag());
            }
            large.m_128365_("k" + i, new CompoundTag());
        }
        // Worked count: m_6426_ on small repacks small itself plus its 3 children, giving +4. On
        // large it repacks only its 20 children and not large itself, giving 4 + 20 = 24.
        long repacks = COMPOUND_TAG_LOAD_REPACK.get();
        small.m_6426_();
        assertEquals(repacks + 4, COMPOUND_TAG_LOAD_REPACK.get());
        large.m_6426_();
        assertEquals(repacks + 24, COMPOUND_TAG_LOAD_REPACK.get(), "only the 20 small children");
        // With the switch off, neither a new tag nor another m_6426_ on small adds repacks.
        config(false);
        assertEquals(0, capacity(field(new CompoundTag(), "f_128329_")));
        small.m_6426_();
        assertEquals(repacks + 24, COMPOUND_TAG_LOAD_REPACK.get());

        // The capacities expected for these game collections, checked here with every switch off.
        AttributeMap attributes = new AttributeMap();
        assertEquals(8, capacity(field(attributes, "f_22139_")));
        assertEquals(2, capacity(field(attributes, "f_22140_")));
        assertEquals(17, capacity(field(new SynchedEntityData(), "f_135345_")));
        assertEquals(1025, capacity(field(new FontSet(), "f_95058_")));
        SoundEngine sounds = new SoundEngine();
        assertEquals(List.of(256, 16, 16), List.of(capacity(field(sounds, "f_120226_")),
            capacity(field(sounds, "f_120229_")), capacity(field(sounds, "f_120230_"))));

        // Both tick containers start with a capacity of 3.
        LevelChunkTicks<String> ticks = new LevelChunkTicks<>();
        ProtoChunkTicks<String> protoTicks = new ProtoChunkTicks<>();
        assertEquals(3, capacity(field(ticks, "f_193165_")));
        assertEquals(3, capacity(field(protoTicks, "f_193292_")));
        // Three ticks are scheduled: trigger 5 at a, trigger 2 at a second position, then trigger
        // 1 at a again. Polling is expected to return 2 and then 5, and then nothing. So the later
        // tick at an already-used position is dropped, not queued. The proto container likewise
        // keeps one of two saved ticks at the same position.
        BlockPos a = new BlockPos(0, 0, 0);
        ticks.schedule(new ScheduledTick<>("t", a, 5, 1));
        ticks.schedule(new ScheduledTick<>("t", new BlockPos(1, 0, 0), 2, 2));
        ticks.schedule(new ScheduledTick<>("t", a, 1, 3));
        assertEquals(2, ticks.poll().triggerTick());
        assertEquals(5, ticks.poll().triggerTick());
        assertNull(ticks.poll());
        protoTicks.schedule(new SavedTick<>("t", a, 1));
        protoTicks.schedule(new SavedTick<>("t", a, 4));
        assertEquals(1, protoTicks.count());
    }

    @Test
    void packedBlockPosMaps() throws Exception {
        // The three maps of a fresh chunk at a negative x must be PackedBlockPosMap instances.
        LevelChunk chunk = new LevelChunk(new ChunkPos(-1, 2));
        for (String map : List.of("f_187609_", "f_187610_", "f_156362_")) {
            assertInstanceOf(PackedBlockPosMap.class, field(chunk, map), map);
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void slackTrimming() throws Exception {
        // Five collections taken from fresh game objects, which the slack trimmer is expected to
        // shrink.
        List<Object> tracked = List.of(field(new ChunkMap(Runnable::run), "f_140129_"), field(new PoiManager(), "f_27030_"),
            field(new EntitySectionStorage(), "f_156852_"), field(new PersistentEntitySectionManager(), "f_157499_"),
            field(new ChatComponent(), "f_93759_"));
        for (Object collection : tracked) {
            // Maps get 1000 Long keys, LongSets get 1000 longs, and other collections get "x" 1000
            // times. Clearing empties them but leaves the capacity above 1000, which is the slack
            // the trimmer must remove.
            for (long i = 0; i < 1000; i++) {
                if (collection instanceof Map map) {
                    map.put(i, "x");
                } else {
                    ((Collection) collection).add(collection instanceof LongSet ? (Object) i : "x");
                }
            }
            if (collection instanceof Map<?, ?> map) {
                map.clear();
            } else {
                ((Collection<?>) collection).clear();
            }
            assertTrue(capacity(collection) > 1000);
        }
        // One full trimming interval of server ticks, each followed by a client END tick event.
        // After that, every tracked collection must be below capacity 16; the class name in the
        // message tells which one failed.
        MinecraftServer server = new MinecraftServer();
        for (int i = 0; i < SlackTrimmer.INTERVAL_TICKS; i++) {
            server.tickServer();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        for (Object collection : tracked) {
            assertTrue(capacity(collection) < 16, collection.getClass().getSimpleName());
        }
        // A ChunkMap with no remaining strong reference is expected to be collected within 50 GC
        // requests. So whatever tracking the trimmer keeps of it must not keep it reachable.
        WeakReference<ChunkMap> dropped = new WeakReference<>(new ChunkMap(Runnable::run));
        for (int i = 0; i < 50 && dropped.get() != null; i++) {
            System.gc();
        }
        assertNull(dropped.get());
    }

    @Test
    void resourceLocationToStringCache() throws Exception {
        // With the cache on, the first toString is a miss and the second a hit, so each counter
        // rises by exactly 1. With the cache off, a new id's toString moves neither counter.
        config(true);
        ResourceLocation id = new ResourceLocation("selraro", "cached");
        long hits = RL_TOSTRING_CACHE_HIT.get();
        long misses = RL_TOSTRING_CACHE_MISS.get();
        assertEquals("selraro:cached", id.toString());
        assertEquals("selraro:cached", id.toString());
        assertEquals(List.of(hits + 1, misses + 1), List.of(RL_TOSTRING_CACHE_HIT.get(), RL_TOSTRING_CACHE_MISS.get()));
        config(false);
        assertEquals("selraro:off", new ResourceLocation("selraro:off").toString());
        assertEquals(List.of(hits + 1, misses + 1), List.of(RL_TOSTRING_CACHE_HIT.get(), RL_TOSTRING_CACHE_MISS.get()));
    }

    /**
     * Each call gives a fresh server and a fresh overworld level, so tests don't share world
     * state.
     */
    static ServerLevel level() {
        return new ServerLevel(new MinecraftServer(), ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld")));
    }

    /** An evaluator prepared for a mob standing at (0.5, 64, 0.5): a wall stands east of it. */
    static WalkNodeEvaluator evaluator(float width, float height) {
        // The mob stands at (0.5, 64, 0.5), and the region's only blocks are the two stacked
        // positions at x = 1, which form the wall.
        ServerLevel level = level();
        Mob mob = new Mob(new EntityType<Mob>(null, "selraro:walker", width, height), level) {
        };
        mob.m_6034_(0.5, 64, 0.5);
        WalkNodeEvaluator evaluator = new WalkNodeEvaluator();
        // prepare ties the evaluator to the region and the mob before any getNeighbors call;
        // neighbours ends with done.
        evaluator.prepare(new PathNavigationRegion(Set.of(new BlockPos(1, 64, 0), new BlockPos(1, 65, 0))), mob);
        return evaluator;
    }

    /** The reachable neighbours of the mob's node, asked twice. */
    static List<String> neighbours(float width, float height) {
        // Asks for neighbours of node (0, 64, 0) twice on one prepared evaluator, so the second
        // pass can hit whatever the first pass cached. Each entry is "pass:f_77271_,f_77273_", and
        // four slots are enough for every case here.
        WalkNodeEvaluator evaluator = evaluator(width, height);
        List<String> found = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            Node[] out = new Node[4];
            for (int i = 0, n = evaluator.getNeighbors(out, new Node(0, 64, 0)); i < n; i++) {
                found.add(pass + ":" + out[i].f_77271_ + "," + out[i].f_77273_);
            }
        }
        evaluator.done();
        return found;
    }

    @Test
    void pathfinding() throws Exception {
        // The same three neighbours in both passes. The same list is expected whether the packed
        // cache is used, bypassed or off.
        List<String> game = List.of("0:-1,0", "0:0,1", "0:0,-1", "1:-1,0", "1:0,1", "1:0,-1");
        config(true);
        // A 1×1 mob gives 7 hits and 7 misses across the two passes. A 0.6×2.9 mob gives 14
        // fallbacks and no hits or misses of its own.
        long[] before = {PATH_PACKED_CACHE_HIT.get(), PATH_PACKED_CACHE_MISS.get(), PATH_PACKED_CACHE_FALLBACK.get()};
        assertEquals(game, neighbours(1F, 1F));
        assertEquals(before[0] + 7, PATH_PACKED_CACHE_HIT.get());
        assertEquals(before[1] + 7, PATH_PACKED_CACHE_MISS.get());
        assertEquals(game, neighbours(0.6F, 2.9F), "too tall to pack");
        assertEquals(before[2] + 14, PATH_PACKED_CACHE_FALLBACK.get());
        // Two boxes of a 0.6-wide mob, 1/100 block apart: only the second reaches into the wall.
        Method hasCollisions = WalkNodeEvaluator.class.getDeclaredMethod("hasCollisions", AABB.class);
        hasCollisions.setAccessible(true);
        WalkNodeEvaluator evaluator = evaluator(0.6F, 1.8F);
        assertEquals(List.of(false, true), List.of(hasCollisions.invoke(evaluator, new AABB(0.395, 64, 0.2, 0.995, 65.8, 0.8)),
            hasCollisions.invoke(evaluator, new AABB(0.405, 64, 0.2, 1.005, 65.8, 0.8))));
        // With the switch off, the fallback counter goes from +14 to +30, and no hits are added.
        config(false);
        assertEquals(game, neighbours(1F, 1F));
        assertEquals(before[2] + 30, PATH_PACKED_CACHE_FALLBACK.get());
        assertEquals(before[0] + 7, PATH_PACKED_CACHE_HIT.get());
    }

    @Test
    void spawnDistance() throws Exception {
        // Player at (100, 64, 100) with chunk (2, 2) forced. Each spot row is block x, block z,
        // chunk x, chunk z, with the block at y 64.
        ServerLevel level = level();
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(100, 64, 100);
        level.m_7967_(player);
        level.setChunkForced(2, 2, true);
        int[][] spots = {{110, 100, 6, 6}, {30, 0, 1, 0}, {23, 0, 1, 0}, {24, 0, 1, 0}, {-30, -30, -2, -2}, {-40, -40, 1, 0}, {40, 40, 1, 0}};
        List<Boolean> game = List.of(false, true, false, true, true, false, true);
        // The expected answers are the same list for both settings, so the patch must not change
        // any of the seven results.
        for (boolean on : new boolean[] {true, false}) {
            config(on);
            List<Boolean> answers = new ArrayList<>();
            for (int[] spot : spots) {
                answers.add(NaturalSpawner.isSpawnSpot(level, new LevelChunk(new ChunkPos(spot[2], spot[3])), new BlockPos(spot[0], 64, spot[1])));
            }
            assertEquals(game, answers, "patch " + on);
        }
    }
}
