/*
 * Loads chunks around a target position in the background. The beginAreaOrReuse overloads reuse a
 * previous Warmup when it covers the same level, centre chunk and at least the requested radius.
 * Otherwise they add a ticket at the centre chunk and request the nearest chunks on a small daemon
 * pool, up to a config cap. Once every lane has completed normally, finishOnMainThread repeats the
 * cache call for each chunk. Both steps do nothing while the config switch is off.
 */
package cn.renralia.atlas.teleport;

import cn.renralia.atlas.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;

public final class TeleportChunkWarmup {
    /**
     * This is the lane count used by buildWarmupLanes, so each Warmup has at most two chunk
     * requests in flight at once.
     */
    private static final int MAX_CONCURRENT_WARMUP_CHUNKS = 2;
    private static final AtomicInteger THREAD_ID = new AtomicInteger();
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Atlas Teleport Chunk Warmup " + THREAD_ID.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * Fixed pool of workerCount() threads with a queue bounded at 256. When the queue is full,
     * AbortPolicy throws RejectedExecutionException, and requestChunk turns that into a skipped
     * chunk.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
        workerCount(),
        workerCount(),
        0L,
        TimeUnit.MILLISECONDS,
        new ArrayBlockingQueue<>(256),
        THREAD_FACTORY,
        new ThreadPoolExecutor.AbortPolicy());

    private TeleportChunkWarmup() {
    }

    public static Warmup beginOrReuse(Warmup current, ServerPlayer player, ServerLevel level, double x, double z) {
        // A radius of 0 blocks means only the chunk that contains (x, z) is warmed.
        return beginAreaOrReuse(current, player, level, BlockPos.m_274561_(x, 0.0D, z), 0);
    }

    public static Warmup beginAreaOrReuse(Warmup current, ServerPlayer player, ServerLevel level, double x, double z, int radiusBlocks) {
        return beginAreaOrReuse(current, player, level, BlockPos.m_274561_(x, 0.0D, z), radiusBlocks);
    }

    public static Warmup beginAreaOrReuse(Warmup current, ServerPlayer player, ServerLevel level, BlockPos center, int radiusBlocks) {
        // A value taken from the player becomes the ticket id. The overload without a player uses
        // 0.
        return beginAreaOrReuse(current, level, center, radiusBlocks, player.m_19879_());
    }

    public static Warmup beginAreaOrReuse(Warmup current, ServerLevel level, BlockPos center, int radiusBlocks) {
        return beginAreaOrReuse(current, level, center, radiusBlocks, 0);
    }

    private static Warmup beginAreaOrReuse(Warmup current, ServerLevel level, BlockPos center, int radiusBlocks, int ticketId) {
        ChunkPos target = new ChunkPos(center);
        // Rounds blocks up to whole chunks: 0 gives 0, 1 to 16 give 1, and 17 gives 2. A negative
        // radius clamps to 0, for example -20 gives -5 >> 4 = -1, which becomes 0.
        int radiusChunks = Math.max(0, (radiusBlocks + 15) >> 4);
        // A warmup with a larger radius around the same centre is returned unchanged for a smaller
        // request.
        if (current != null && current.matches(level, target, radiusChunks)) {
            return current;
        }

        return begin(level, target, radiusChunks, ticketId);
    }

    public static void finishOnMainThread(Warmup warmup) {
        if (warmup == null || !Config.enableTeleportChunkWarmup) {
            return;
        }
        // Never blocks. If any lane is still running, the method returns without doing anything.
        if (!warmup.allDone()) {
            return;
        }

        for (ChunkPos chunkPos : warmup.chunkPositions) {
            warmup.chunkCache.m_7587_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, false);
        }
    }

    /**
     * Returns null when the switch is off. A null current then fails the reuse check on every
     * later call.
     */
    private static Warmup begin(ServerLevel level, ChunkPos target, int radiusChunks, int ticketId) {
        if (!Config.enableTeleportChunkWarmup) {
            return null;
        }

        ServerChunkCache chunkCache = level.m_7726_();
        chunkCache.m_8387_(TicketType.f_9448_, target, 1, ticketId);
        List<ChunkPos> chunkPositions = sortedChunkPositions(target, radiusChunks);
        // The config cap is at least 1. Because the list is sorted nearest first, the cap keeps
        // the closest chunks. Example: radius 2 gives 25 chunks, and a cap of 9 keeps the centre
        // and its 8 nearest neighbours, which is the 3x3 block.
        int maxChunks = Math.max(1, Config.teleportMaxSearchWarmupChunks);
        if (chunkPositions.size() > maxChunks) {
            chunkPositions = List.copyOf(chunkPositions.subList(0, maxChunks));
        }
        List<CompletableFuture<?>> futures = buildWarmupLanes(chunkCache, chunkPositions);
        return new Warmup(chunkCache, target, radiusChunks, List.copyOf(chunkPositions), List.copyOf(futures));
    }

    // Splits the chunks across a fixed number of lanes; each lane loads its chunks one after another.
    private static List<CompletableFuture<?>> buildWarmupLanes(ServerChunkCache chunkCache, List<ChunkPos> chunkPositions) {
        // Round-robin split: with 5 chunks and 2 lanes, lane 0 takes indexes 0, 2 and 4, and lane
        // 1 takes 1 and 3.
        int laneCount = Math.min(chunkPositions.size(), MAX_CONCURRENT_WARMUP_CHUNKS);
        List<CompletableFuture<?>> lanes = new ArrayList<>(laneCount);
        for (int lane = 0; lane < laneCount; lane++) {
            CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
            for (int index = lane; index < chunkPositions.size(); index += laneCount) {
                ChunkPos chunkPos = chunkPositions.get(index);
                // thenCompose starts each request only after the previous one in the lane settles.
                // The first request of a lane is submitted at once, because the chain begins from
                // an already completed future.
                chain = chain.thenCompose(ignored -> requestChunk(chunkCache, chunkPos));
            }
            lanes.add(chain);
        }
        return lanes;
    }

    private static CompletableFuture<Void> requestChunk(ServerChunkCache chunkCache, ChunkPos chunkPos) {
        try {
            // Runs the cache call on the pool, then flattens the chunk future it returns. The
            // trailing handle maps any result or failure to null, so a failed chunk never breaks
            // its lane or makes allDone false.
            return CompletableFuture.supplyAsync(
                    () -> chunkCache.m_8431_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true),
                    EXECUTOR)
                .thenCompose(chunkFuture -> chunkFuture)
                .handle((result, throwable) -> null);
        } catch (RejectedExecutionException exception) {
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Builds the full (2r+1)^2 square, then stable-sorts it by squared distance from the centre.
     * For r = 1 the order is the centre, then the 4 edge neighbours, then the 4 corners.
     */
    private static List<ChunkPos> sortedChunkPositions(ChunkPos center, int radiusChunks) {
        List<ChunkPos> chunks = new ArrayList<>((radiusChunks * 2 + 1) * (radiusChunks * 2 + 1));
        for (int chunkX = center.f_45578_ - radiusChunks; chunkX <= center.f_45578_ + radiusChunks; chunkX++) {
            for (int chunkZ = center.f_45579_ - radiusChunks; chunkZ <= center.f_45579_ + radiusChunks; chunkZ++) {
                chunks.add(new ChunkPos(chunkX, chunkZ));
            }
        }
        chunks.sort(Comparator.comparingInt(chunk -> {
            int dx = chunk.f_45578_ - center.f_45578_;
            int dz = chunk.f_45579_ - center.f_45579_;
            return dx * dx + dz * dz;
        }));
        return chunks;
    }

    private static int workerCount() {
        // A quarter of the processors, clamped to 2..4: 4 cores give 2, 12 give 3, and 32 give 4.
        return Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors() / 4));
    }

    public record Warmup(
        ServerChunkCache chunkCache,
        ChunkPos center,
        int radiusChunks,
        List<ChunkPos> chunkPositions,
        List<CompletableFuture<?>> futures
    ) {
        private boolean matches(ServerLevel level, ChunkPos target, int radiusChunks) {
            // The cache is compared by reference, which ties a match to the same level's cache.
            return chunkCache == level.m_7726_()
                && center.equals(target)
                && this.radiusChunks >= radiusChunks;
        }

        private boolean allDone() {
            for (CompletableFuture<?> future : futures) {
                if (!future.isDone() || future.isCompletedExceptionally()) {
                    return false;
                }
            }
            return true;
        }
    }
}
