/*
 * Pins the numeric edges of the atlas cache and scheduling rules: reserve and release arithmetic
 * on the byte budget, the ten-tick freshness window of entity snapshots, chunk bucketing at
 * negative coordinates, the per-level entity cap, the 200-tick idle release of consumer memory,
 * priority admission in the wrapped worldgen executor, and the reuse, ordering and cap of teleport
 * chunk warmups. Each test builds fresh levels, players and zombies from Host. Tests that change a
 * Config switch put it back afterwards. The snapshot tests read inside a try block that holds a
 * consumer token from retainConsumer.
 */
package cn.renralia.atlas;

import static cn.renralia.atlas.Host.*;
import static cn.renralia.atlas.teleport.TeleportChunkWarmup.*;
import static cn.renralia.atlas.cache.EntityQuerySnapshots.*;
import static cn.renralia.atlas.ai.AtlasAiQueries.*;
import static cn.renralia.atlas.cache.AtlasCacheBudget.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.renralia.atlas.ai.*;
import cn.renralia.atlas.cache.*;
import cn.renralia.atlas.teleport.*;
import cn.renralia.atlas.worldgen.*;
import java.util.*;
import java.util.concurrent.*;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.level.*;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;

class AtlasRulesTest {
    @BeforeAll
    static void start() {
        // Touching Host runs its static initialiser before any test here.
        Host.start();
    }

    @Test
    void budgetReservesAllOrNothingAndClampsRelease() {
        // The test reads the remaining room instead of assuming nothing is in use after clearing.
        clear();
        long used = usedBytes();
        long room = budgetBytes() - used;
        // A zero-byte reservation succeeds.
        assertTrue(tryReserve(0));
        // Asking for one byte more than the room fails and reserves none of it, so usage is still
        // exactly used.
        assertFalse(tryReserve(room + 1));
        assertEquals(used, usedBytes());
        // Exactly the remaining room fits, after which even one more byte is refused.
        assertTrue(tryReserve(room));
        assertFalse(tryReserve(1));
        release(room);
        // A negative release changes nothing: returning room already brought usage back to used,
        // and it stays there.
        release(-7);
        assertEquals(used, usedBytes());
        // Releasing more than is held clamps usage at zero instead of letting it go negative.
        release(used + 1);
        assertEquals(0, usedBytes());
    }

    @Test
    void snapshotAcceptedAtTenTicksRefusedAtEleven() {
        ServerLevel level = level();
        player(level, 0, 0);
        try (var reader = retainConsumer()) {
            // One server tick builds the snapshot, and the nine level ticks that follow age it to
            // ten ticks without replacing it.
            ticks(level, 1);
            for (int i = 0; i < 9; i++) {
                level.tick();
            }
            assertTrue(freshSnapshot(level).isPresent());
            // A plain Level with the same dimension key and the flag set to true is refused, so
            // the answer depends on the level object and not only its key.
            assertTrue(freshSnapshot(new Level(level.m_46472_(), true) { }).isEmpty());
            // With the switch off no snapshot is handed out; it is switched back on before the age
            // check.
            Config.enableEntityQuerySnapshots = false;
            assertTrue(freshSnapshot(level).isEmpty());
            Config.enableEntityQuerySnapshots = true;
            // The eleventh tick of age makes the same snapshot stale.
            level.tick();
            assertTrue(freshSnapshot(level).isEmpty());
        }
    }

    @Test
    void chunkBucketsOnNegativeCoordinates() {
        ServerLevel level = level();
        // The player at (-0.5, -0.5) sits in chunk (-1, -1) and the zombie at (-17, -33) sits in
        // chunk (-2, -3), because chunk indices floor: -17 / 16 = -1.06 gives -2.
        ServerPlayer player = player(level, -0.5, -0.5);
        Zombie zombie = zombie(level, -17, -33);
        try (var reader = retainConsumer()) {
            ticks(level, 1);
            EntityQuerySnapshot snapshot = snapshot(level);
            assertEquals(List.of(player), snapshot.nearbyPlayers(-0.5, 64, -0.5, 0.2, p -> true));
            assertEquals(List.of(zombie), snapshot.nearbyLivingEntities(new AABB(-17.1, 60, -33.1, -16.9, 70, -32.9), e -> true));
            // The search starts in the zombie's chunk (-2, -3) and must still reach the player
            // about 44 blocks away, inside the 100 limit.
            assertSame(player, snapshot.nearestPlayer(-20, 64, -40, 100, p -> true));
            assertEquals(2, snapshot.stats().nearestPlayerChunkEntries());
        }
    }

    @Test
    void entityCapAndStats() {
        ServerLevel level = level();
        player(level, 0, 0);
        // Forty zombies per row fill x from 0 to 9.75 in steps of 0.25, all in chunk 0. The 28
        // rows sit at z = 0 to 540 in steps of 20, and 20k / 16 = 1.25k floors to 28 distinct
        // chunk rows.
        for (int i = 0; i < 1100; i++) {
            zombie(level, i % 40 * 0.25, i / 40 * 20);
        }
        try (var reader = retainConsumer()) {
            ticks(level, 1);
            // With 1101 entities, no snapshot is published after the first tick. The second tick
            // publishes one whose build started at game time 0 and finished at 1.
            assertTrue(get(level.m_46472_()).isEmpty());
            ticks(level, 1);
            EntityQuerySnapshot.Stats stats = snapshot(level).stats();
            // Expected values: one player; 1100 zombies plus the player as living entities; one
            // player chunk; 28 living chunks, since the player's chunk (0, 0) is already among
            // them; two typed buckets; and no cap hit.
            assertEquals(List.of(1, 1101, 1, 28, 2, false, 0L, 1L), List.of(stats.players(), stats.livingEntities(),
                stats.playerChunkBuckets(), stats.livingEntityChunkBuckets(), stats.typedEntityBuckets(),
                stats.entityLimitReached(), stats.buildStartedGameTime(), stats.buildFinishedGameTime()));

            // Lowering the cap to 128 for a new level with 130 zombies stops the count at exactly
            // 128 and sets the limit flag.
            Config.maxSnapshotEntitiesPerLevel = 128;
            ServerLevel capped = level();
            for (int i = 0; i < 130; i++) {
                zombie(capped, i, 0);
            }
            ticks(capped, 1);
            stats = snapshot(capped).stats();
            assertEquals(128, stats.livingEntities());
            assertTrue(stats.entityLimitReached());
        } finally {
            // Restores the cap value the other tests run with.
            Config.maxSnapshotEntitiesPerLevel = 8192;
        }
    }

    @Test
    void idleCountdownReleasesAfter200Ticks() {
        clear();
        long before = usedBytes();
        ServerLevel level = level();
        player(level, 0, 0);
        // Consumer work requested without a token keeps bytes reserved for 199 ticks and frees
        // them on the 200th, bringing usage back to its earlier level.
        requestConsumerWork();
        ticks(level, 199);
        assertTrue(hasConsumers());
        assertTrue(usedBytes() > before);
        ticks(level, 1);
        assertFalse(hasConsumers());
        assertEquals(before, usedBytes());

        // While tokens are open, 201 ticks pass without a release, so the idle countdown does not
        // run down.
        ConsumerToken first = retainConsumer();
        ConsumerToken second = retainConsumer();
        ticks(level, 201);
        assertTrue(usedBytes() > before);
        first.close();
        // Closing the same token twice must not drop the other token's hold.
        first.close();
        assertTrue(hasConsumers());
        second.close();
        // Once the last token closes, one tick is enough to give the bytes back.
        ticks(level, 1);
        assertEquals(before, usedBytes());
    }

    @Test
    void executorAdmitsInOrderAndHandsOverWhenQueueFull() {
        List<Runnable> delegate = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        int admitted = 0;
        // Each call wraps delegate::add anew. A task admitted at once lands in delegate, so the
        // loop runs until one is held back. That only stops if separate wraps share one admission
        // count.
        while (admitted == delegate.size() && admitted < 64) {
            run(delegate, 10, admitted++ == 0 ? "first" : "admitted", ran);
        }
        // The last call's task was queued, not admitted, so the count steps back to the tasks that
        // actually reached the delegate; the queued one carries the label admitted.
        admitted--;
        // Queued behind it: one task at priority 10, then tasks at 2, -5 and 1000, then 1019
        // unlabeled tasks at 40, making 1024 waiting in all.
        run(delegate, 10, "q10b", ran);
        run(delegate, 2, "q2", ran);
        run(delegate, -5, "qNegative", ran);
        run(delegate, 1000, "qHuge", ran);
        for (int i = 0; i < 1019; i++) {
            run(delegate, 40, null, ran);
        }
        // None of the queued tasks has reached the delegate yet.
        assertEquals(admitted, delegate.size());
        // With 1024 already waiting, this task goes straight to the delegate instead of the queue,
        // so it runs right after the admitted batch.
        run(delegate, 40, "over", ran);
        assertEquals(admitted + 1, delegate.size());
        // Each admitted task that runs lets the next queued one through, which appends to the same
        // list, so draining also runs the whole queue.
        drain(delegate);
        List<String> expected = new ArrayList<>(Collections.nCopies(admitted, "admitted"));
        expected.set(0, "first");
        // Queued tasks run lowest priority number first (-5, 2, 10, 40, 1000), and the two at 10
        // keep their arrival order.
        expected.addAll(List.of("over", "qNegative", "q2", "admitted", "q10b", "qHuge"));
        assertEquals(expected, ran);
    }

    private static void run(List<Runnable> delegate, int priority, String label, List<String> ran) {
        // The delegate is the list's add, so a task runs only when the test drains the list.
        Executor executor = ConservativeWorldgenExecutor.wrap(delegate::add, priority);
        executor.execute(() -> {
            if (label != null) {
                ran.add(label);
            }
        });
    }

    @Test
    void warmupReuseNearestFirstCapAndLanes() {
        ServerLevel level = level();
        ServerPlayer player = player(level, 0, 0);
        BlockPos origin = new BlockPos(0, 64, 0);
        // A warmup around (0, 64, 0) with radius 32 is reused for (5, 64, 5) at radius 16, since
        // both lie in chunk (0, 0). It is not reused for a larger radius, a centre in chunk (1,
        // 0), or another level.
        Warmup warmup = beginAreaOrReuse(null, level, origin, 32);
        assertSame(warmup, beginAreaOrReuse(warmup, level, new BlockPos(5, 64, 5), 16));
        assertNotSame(warmup, beginAreaOrReuse(warmup, level, origin, 33));
        assertNotSame(warmup, beginAreaOrReuse(warmup, level, new BlockPos(16, 64, 0), 16));
        assertNotSame(warmup, beginAreaOrReuse(warmup, level(), origin, 16));

        // (-1000, 1000) lies in chunk (-63, 62) because -62.5 floors to -63. A radius of 256
        // blocks spans 16 chunks, far more than the 96 positions kept.
        Warmup wide = beginAreaOrReuse(null, level, new BlockPos(-1000, 64, 1000), 256);
        ChunkPos center = new ChunkPos(-63, 62);
        assertEquals(96, wide.chunkPositions().size());
        int farthest = wide.chunkPositions().stream().mapToInt(c -> distanceSqr(c, center)).max().orElseThrow();
        // Every chunk of the 33 by 33 square that is strictly closer than the farthest chosen
        // chunk must be chosen, which proves positions are taken nearest first.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                ChunkPos chunk = new ChunkPos(center.f_45578_ + x, center.f_45579_ + z);
                assertTrue(distanceSqr(chunk, center) >= farthest || wide.chunkPositions().contains(chunk));
            }
        }
        // The capped wide area is split across two futures, while a warmup for (5000, 5000) gets
        // one.
        assertEquals(2, wide.futures().size());
        assertEquals(1, beginOrReuse(null, player, level, 5000, 5000).futures().size());

        // A warmup whose future never completed and one whose future failed both finish without
        // fetching any chunk.
        Warmup unfinished = new Warmup(level.m_7726_(), center, 0, List.of(center), List.of(new CompletableFuture<>()));
        Warmup failed = new Warmup(level.m_7726_(), center, 0, List.of(center), List.of(CompletableFuture.failedFuture(new Exception())));
        finishOnMainThread(unfinished);
        finishOnMainThread(failed);
        assertTrue(level.m_7726_().fetched.isEmpty());

        // With warmup switched off, no warmup object is returned at all.
        Config.enableTeleportChunkWarmup = false;
        try {
            assertNull(beginOrReuse(null, player, level, 0, 0));
        } finally {
            Config.enableTeleportChunkWarmup = true;
        }
    }

    /**
     * Squared distance in chunk units; for example, (-60, 62) against (-63, 62) gives 9.
     */
    private static int distanceSqr(ChunkPos chunk, ChunkPos center) {
        int dx = chunk.f_45578_ - center.f_45578_;
        int dz = chunk.f_45579_ - center.f_45579_;
        return dx * dx + dz * dz;
    }
}
