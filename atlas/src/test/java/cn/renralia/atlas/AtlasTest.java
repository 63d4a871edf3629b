/*
 * Runs the atlas features end to end through the host: config loading and clamping, entity query
 * snapshots and their refresh interval, vanilla targeting goals and brain sensors that answer from
 * a snapshot, priority-ordered chunk generation, and chunk warmup for portal searches and
 * teleports. Each test builds its own level from Host. Where snapshots are read, the test holds a
 * consumer token while it ticks. Warmup assertions inspect the chunk cache's loaded, fetched and
 * tickets collections.
 */
package cn.renralia.atlas;

import static cn.renralia.atlas.Host.*;
import static cn.renralia.atlas.teleport.TeleportChunkWarmup.*;
import static cn.renralia.atlas.cache.EntityQuerySnapshots.*;
import static net.minecraft.world.entity.ai.memory.MemoryModuleType.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.renralia.atlas.cache.*;
import cn.renralia.atlas.teleport.*;
import java.util.*;
import java.util.concurrent.*;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.goal.target.*;
import net.minecraft.world.entity.ai.memory.*;
import net.minecraft.world.entity.ai.sensing.*;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.border.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.portal.*;
import net.minecraft.world.phys.*;
import net.minecraftforge.common.*;
import net.minecraftforge.event.level.*;
import net.minecraftforge.fml.loading.*;
import org.junit.jupiter.api.*;

class AtlasTest {
    @BeforeAll
    static void start() {
        Host.start();
    }

    @Test
    void startAndConfig() throws Exception {
        // Config still held zero values when Host first read it, so the defaults checked next come
        // from loading the mod.
        assertTrue(Host.UNSET_BEFORE_LOAD);
        assertInstanceOf(Atlas.class, HostLoader.MODS.get("atlas"));
        assertEquals(5, Config.entityQuerySnapshotIntervalTicks);
        assertEquals(96, Config.teleportMaxSearchWarmupChunks);
        try {
            // Out-of-range values are clamped, not rejected: an interval of 500 becomes 100 and an
            // entity cap of 2 becomes 128. An in-range radius of 7 is taken as written.
            Host.config("[entityQuery]\nsnapshotIntervalTicks = 500\nmaxSnapshotEntitiesPerLevel = 2\n"
                + "[teleport]\nenableChunkWarmup = false\nlandingWarmupRadiusBlocks = 7\n");
            assertEquals(100, Config.entityQuerySnapshotIntervalTicks);
            assertEquals(128, Config.maxSnapshotEntitiesPerLevel);
            assertFalse(Config.enableTeleportChunkWarmup);
            assertEquals(7, Config.teleportLandingWarmupRadiusBlocks);
        } finally {
            // Deleting the file and reloading restores the defaults checked after this block.
            Host.config(null);
        }
        assertEquals(5, Config.entityQuerySnapshotIntervalTicks);
        assertTrue(Config.enableTeleportChunkWarmup);
    }

    @Test
    void entityQuerySnapshots() {
        ServerLevel level = level();
        ServerPlayer player = player(level, 0, 0);
        Zombie near = zombie(level, 3, 0);
        Zombie far = zombie(level, 40, 40);
        try (var reader = retainConsumer()) {
            // The first tick builds the snapshot, and the player counts as a living entity too,
            // giving 3.
            ticks(level, 1);
            EntityQuerySnapshot snapshot = snapshot(level);
            assertEquals(1, snapshot.stats().players());
            assertEquals(3, snapshot.stats().livingEntities());
            assertEquals(List.of(player), snapshot.nearbyPlayers(0, 64, 0, 5, p -> true));
            AABB around = new AABB(-8, 60, -8, 8, 70, 8);
            // By entity type, only the zombie inside the 16-block box comes back. By class over
            // the wide box, both zombies come back, near before far.
            assertEquals(List.of(near), snapshot.nearbyLivingEntities(EntityType.ZOMBIE, around, e -> true));
            assertEquals(List.of(near, far), snapshot.nearbyLivingEntities(Zombie.class, new AABB(-50, 0, -50, 50, 99, 50), e -> true));
            assertSame(player, snapshot.nearestPlayer(3, 64, 3, 16, p -> true));

            // A zombie added now is missing for four ticks and appears on the fifth, matching the
            // default interval of 5.
            zombie(level, 1, 1);
            ticks(level, 4);
            assertEquals(3, snapshot(level).stats().livingEntities());
            ticks(level, 1);
            assertEquals(4, snapshot(level).stats().livingEntities());

            // Unloading the level drops its snapshot.
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            assertTrue(get(level.m_46472_()).isEmpty());
        }
    }

    @Test
    void mobTargetingFromSnapshot() {
        ServerLevel level = level();
        Zombie zombie = zombie(level, 0, 0);
        ServerPlayer seen = player(level, 6, 0);
        Zombie mate = zombie(level, 0, 8);
        try (var reader = retainConsumer()) {
            ticks(level, 1);
            // These two arrive after the snapshot and stand closer than the ones it holds, so
            // while it is fresh the goals pick the player at x 6 and the zombie at z 8.
            ServerPlayer late = player(level, 2, 0);
            Zombie lateMate = zombie(level, 0, 3);
            var players = new NearestAttackableTargetGoal<>(zombie, Player.class, true);
            var zombies = new NearestAttackableTargetGoal<>(zombie, Zombie.class, true);
            assertSame(seen, target(players, zombie));
            assertSame(mate, target(zombies, zombie));
            // Eleven level ticks push the snapshot past its ten-tick limit, and targeting then
            // finds the closer late arrivals.
            for (int i = 0; i < 11; i++) {
                level.tick();
            }
            assertSame(late, target(players, zombie));
            assertSame(lateMate, target(zombies, zombie));
        }
    }

    /**
     * Asserts that the goal's first call returns true, makes its second call, and returns what the
     * zombie reports afterwards for callers to compare with the expected target.
     */
    private static Object target(NearestAttackableTargetGoal<?> goal, Zombie zombie) {
        assertTrue(goal.m_8036_());
        goal.m_8056_();
        return zombie.m_5448_();
    }

    @Test
    void brainSensorsFromSnapshot() {
        ServerLevel level = level();
        Zombie zombie = zombie(level, 0, 0);
        ServerPlayer near = player(level, 4, 0);
        Zombie mate = zombie(level, 0, 5);
        ServerPlayer far = player(level, 10, 0);
        player(level, 30, 0);
        Zombie lonely = zombie(level, 300, 300);
        try (var reader = retainConsumer()) {
            ticks(level, 1);
            // Added after the snapshot, so the sensors leave it out even though it is nearest.
            ServerPlayer late = player(level, 1, 0);
            new NearestLivingEntitySensor<Zombie>().m_26806_(level, zombie);
            new PlayerSensor().m_26806_(level, zombie);
            // The list holds near (4 blocks), mate (5) and far (10) in rising distance; the player
            // at x 30 is not in it.
            assertEquals(List.of(near, mate, far), memory(zombie, f_148204_));
            assertTrue(memory(zombie, f_148205_).contains(mate));
            assertFalse(memory(zombie, f_148205_).contains(late));
            assertEquals(List.of(near, far), memory(zombie, f_26367_));
            assertSame(near, memory(zombie, f_26368_));
            assertSame(near, memory(zombie, f_148206_));

            // A memory preset to near is cleared when the lonely zombie at (300, 300) senses no
            // players, and the player list comes back empty rather than absent.
            lonely.m_6274_().m_21879_(f_26368_, near);
            new PlayerSensor().m_26806_(level, lonely);
            assertNull(memory(lonely, f_26368_));
            assertEquals(List.of(), memory(lonely, f_26367_));
        }
    }

    /**
     * Returns null when the memory is absent, so callers can use assertNull.
     */
    private static <U> U memory(Zombie zombie, MemoryModuleType<U> type) {
        return zombie.m_6274_().getMemory(type).orElse(null);
    }

    @Test
    void conservativeWorldgenScheduling() {
        List<Runnable> delegate = new ArrayList<>();
        List<Integer> done = new ArrayList<>();
        ChunkMap map = new ChunkMap(delegate::add);
        int admitted = 0;
        while (admitted == delegate.size() && admitted < 64) {
            schedule(map, 10, admitted++, done);
        }
        // Same admission probe as the executor rules test: the held-back request carries id
        // admitted, and the count steps back to the requests handed on.
        admitted--;
        // Two more wait behind it, at priority 30 and priority 1.
        schedule(map, 30, 100, done);
        schedule(map, 1, 101, done);
        assertEquals(admitted, delegate.size());
        drain(delegate);
        // After the admitted ids, waiting requests finish lowest priority number first: 101 at
        // priority 1, then the held-back id at 10, then 100 at 30.
        assertEquals(List.of(101, admitted, 100), done.subList(admitted, done.size()));

        // With the switch off every request reaches the delegate at once, so all admitted + 3 are
        // there and none waits.
        Config.enableConservativeWorldgenScheduling = false;
        for (int i = 0; i < admitted + 3; i++) {
            schedule(map, 10, i, done);
        }
        Config.enableConservativeWorldgenScheduling = true;
        assertEquals(admitted + 3, delegate.size());
        drain(delegate);
    }

    private static void schedule(ChunkMap map, int priority, int id, List<Integer> done) {
        // Each finished generation records its chunk x, which is the id passed in.
        map.scheduleChunkGeneration(new ChunkHolder(new ChunkPos(id, 0), priority), ChunkStatus.f_62326_)
            .thenAccept(pos -> done.add(pos.f_45578_));
    }

    @Test
    void portalChunkWarmup() throws Exception {
        ServerLevel level = level();
        ServerChunkCache cache = level.m_7726_();
        PortalForcer forcer = new PortalForcer(level);
        WorldBorder border = new WorldBorder(60_000_000);
        BlockPos pos = new BlockPos(100, 64, 100);
        // No portal exists near (100, 64, 100) yet, but the search warms the 3 by 3 chunks around
        // chunk (6, 6), which load in the background.
        assertTrue(forcer.findPortalAround(pos, true, border).isEmpty());
        awaitLoaded(cache, 9);
        assertTrue(cache.loaded.stream().allMatch(c -> Math.abs(c.f_45578_ - 6) <= 1 && Math.abs(c.f_45579_ - 6) <= 1));
        forcer.createPortal(pos, Direction.Axis.X);
        // Once a portal exists, the same search finds it, and the cache then holds three tickets.
        assertTrue(forcer.findPortalAround(pos, true, border).isPresent());
        assertEquals(3, cache.tickets.size());

        // A search far from the first area loads 96 more chunks, the default cap, and adds a
        // fourth ticket.
        forcer.findPortalAround(new BlockPos(-5000, 64, 7000), false, border);
        awaitLoaded(cache, 9 + 96);
        assertEquals(4, cache.tickets.size());
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about five seconds, then waits another 50 ms so that
     * any extra loads show up in the exact count check.
     */
    private static void awaitLoaded(ServerChunkCache cache, int count) throws InterruptedException {
        for (int i = 0; i < 500 && cache.loaded.size() < count; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(count, cache.loaded.size());
    }

    @Test
    void teleportWarmupCalls() {
        ServerLevel level = level();
        ServerPlayer player = player(level, 0, 0);
        ServerChunkCache cache = level.m_7726_();
        // Block (40, -40) is in chunk (2, -3) because -2.5 floors to -3. The single ticket sits
        // there at level 1 and carries the player's m_19879_ value.
        Warmup warmup = beginAreaOrReuse(null, player, level, 40.0, -40.0, 20);
        assertEquals(List.of(new ServerChunkCache.Ticket<>(TicketType.f_9448_, new ChunkPos(2, -3), 1, player.m_19879_())), cache.tickets);
        // A 20-block radius yields 25 chunk positions.
        assertEquals(25, warmup.chunkPositions().size());
        // Loading completes in the background, but nothing is fetched until finishOnMainThread,
        // which fetches the positions in their listed order.
        CompletableFuture.allOf(warmup.futures().toArray(CompletableFuture[]::new)).join();
        assertEquals(25, cache.loaded.size());
        assertTrue(cache.fetched.isEmpty());
        finishOnMainThread(warmup);
        assertEquals(warmup.chunkPositions(), cache.fetched);
    }
}
