/*
 * Holds a frozen, chunk-bucketed view of one level's players and living entities at one game time,
 * and answers area queries from it. A Builder takes the level's players at construction and living
 * entities through addEntity until a cap is reached. The caller can size the result with
 * estimatedBytes, and build then copies everything into unmodifiable collections plus a per-chunk
 * nearest-player table. Queries map an AABB to the chunk columns it overlaps, gather those
 * buckets, and then apply the exact box test and the caller's predicate. Untyped queries memoise
 * their chunk candidates against AtlasCacheBudget. release returns those bytes together with the
 * retainedBytes passed to build.
 */
package cn.renralia.atlas.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Read-only entity snapshot used by server-side AI and module logic.
 *
 * <p>All query collections exposed by this class are either immutable or freshly copied.
 */
public final class EntityQuerySnapshot {
    /**
     * These constants are per-item size estimates used only for budget accounting; they are not
     * measured sizes.
     */
    private static final long SNAPSHOT_BASE_BYTES = 512L * 128L;
    private static final long ENTITY_ENTRY_BYTES = 96L;
    private static final long PLAYER_ENTRY_BYTES = 64L;
    private static final long BUCKET_BYTES = 128L;
    private static final long QUERY_CACHE_BASE_BYTES = 96L;
    private static final long QUERY_CACHE_ENTRY_BYTES = 8L;

    private final ResourceKey<Level> levelKey;
    private final long gameTime;
    private final List<ServerPlayer> players;
    private final List<LivingEntity> livingEntities;
    private final Map<Long, List<ServerPlayer>> playersByChunk;
    private final Map<Long, List<LivingEntity>> livingEntitiesByChunk;
    private final Map<EntityType<?>, Map<Long, List<LivingEntity>>> livingEntitiesByTypeAndChunk;
    private final Map<Long, ServerPlayer> nearestPlayerByChunk;
    private final Stats stats;
    private final long retainedBytes;
    /**
     * Keyed by chunk range rather than exact box, so different boxes covering the same chunks
     * share one cached candidate list. Guarded by this object's lock.
     */
    private final Map<QueryCacheKey, List<ServerPlayer>> playerQueryCache = new HashMap<>();
    private final Map<QueryCacheKey, List<LivingEntity>> livingQueryCache = new HashMap<>();
    /**
     * Bytes currently reserved by entries in both query caches. They are handed back in release.
     */
    private long queryCacheBytes;
    /**
     * Once set, cacheCandidates stores nothing more, so no reservation can outlive release.
     */
    private boolean released;

    /**
     * Every collection is copied and wrapped, so later changes to the Builder's lists and maps
     * cannot show through the snapshot.
     */
    private EntityQuerySnapshot(ResourceKey<Level> levelKey, long gameTime, List<ServerPlayer> players,
                                List<LivingEntity> livingEntities, Map<Long, List<ServerPlayer>> playersByChunk,
                                Map<Long, List<LivingEntity>> livingEntitiesByChunk,
                                Map<EntityType<?>, Map<Long, List<LivingEntity>>> livingEntitiesByTypeAndChunk,
                                Map<Long, ServerPlayer> nearestPlayerByChunk, Stats stats, long retainedBytes) {
        this.levelKey = levelKey;
        this.gameTime = gameTime;
        this.players = Collections.unmodifiableList(new ArrayList<>(players));
        this.livingEntities = Collections.unmodifiableList(new ArrayList<>(livingEntities));
        this.playersByChunk = freeze(playersByChunk);
        this.livingEntitiesByChunk = freeze(livingEntitiesByChunk);
        this.livingEntitiesByTypeAndChunk = freezeNested(livingEntitiesByTypeAndChunk);
        this.nearestPlayerByChunk = Collections.unmodifiableMap(new HashMap<>(nearestPlayerByChunk));
        this.stats = stats;
        this.retainedBytes = retainedBytes;
    }

    public ResourceKey<Level> levelKey() {
        return levelKey;
    }

    public long gameTime() {
        return gameTime;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public List<LivingEntity> livingEntities() {
        return livingEntities;
    }

    public Stats stats() {
        return stats;
    }

    public List<ServerPlayer> nearbyPlayers(AABB area, Predicate<ServerPlayer> predicate) {
        return filter(playerCandidates(area), area, predicate);
    }

    /**
     * The box limits which chunks are scanned. The predicate then keeps only players whose squared
     * distance from m_20275_ is within radius squared, which turns the box into a sphere.
     */
    public List<ServerPlayer> nearbyPlayers(double x, double y, double z, double radius, Predicate<ServerPlayer> predicate) {
        return nearbyPlayers(searchBox(x, y, z, radius), player -> player.m_20275_(x, y, z) <= radius * radius && predicate.test(player));
    }

    public List<LivingEntity> nearbyLivingEntities(AABB area, Predicate<LivingEntity> predicate) {
        return filter(livingCandidates(area), area, predicate);
    }

    /**
     * Uses the per-type buckets directly and never touches the query cache. An unknown type yields
     * an empty list.
     */
    public List<LivingEntity> nearbyLivingEntities(EntityType<?> type, AABB area, Predicate<LivingEntity> predicate) {
        Map<Long, List<LivingEntity>> typedBuckets = livingEntitiesByTypeAndChunk.get(type);
        if (typedBuckets == null) {
            return List.of();
        }
        return query(typedBuckets, area, predicate);
    }

    /**
     * Shares the untyped living candidate cache and filters by runtime class, so subclasses of the
     * requested class also match.
     */
    public <T extends LivingEntity> List<T> nearbyLivingEntities(Class<T> type, AABB area, Predicate<T> predicate) {
        return filter(livingCandidates(area), area, entity -> type.isInstance(entity) && predicate.test(type.cast(entity)))
            .stream()
            .map(type::cast)
            .toList();
    }

    /**
     * Releases the base estimate together with everything the query cache reserved. The count is
     * read and the cache cleared under the lock so that concurrent inserts cannot leave bytes
     * counted after the reset.
     */
    void release() {
        // The release, the clear and the flag are all done under the same lock that
        // cacheCandidates takes, so a concurrent insert either finishes before the release and is
        // counted, or sees released and pays back its own bytes.
        synchronized (this) {
            AtlasCacheBudget.release(retainedBytes + queryCacheBytes);
            playerQueryCache.clear();
            livingQueryCache.clear();
            queryCacheBytes = 0L;
            released = true;
        }
    }

    /**
     * Returns null when no player passes. Because the comparisons use <=, a later candidate at an
     * equal distance replaces an earlier one.
     */
    public ServerPlayer nearestPlayer(double x, double y, double z, double maxDistance, Predicate<ServerPlayer> predicate) {
        double maxDistanceSqr = maxDistance * maxDistance;
        ServerPlayer nearest = null;

        // Looks up the precomputed player for the chunk containing (x, z). Flooring before the
        // shift puts negative positions in the right chunk: x = -0.5 floors to -1, and -1 >> 4
        // gives chunk -1.
        ServerPlayer cached = nearestPlayerByChunk.get(ChunkPos.m_45589_(
            (int)Math.floor(x) >> 4,
            (int)Math.floor(z) >> 4
        ));
        // The table entry was chosen at build time by horizontal distance to the chunk centre.
        // Here it is re-checked against the live predicate and the full 3D distance, and it only
        // seeds the bound.
        if (cached != null && !cached.m_213877_() && predicate.test(cached)) {
            double distanceSqr = cached.m_20275_(x, y, z);
            if (distanceSqr <= maxDistanceSqr) {
                maxDistanceSqr = distanceSqr;
                nearest = cached;
            }
        }

        // The full scan still runs, so the result does not depend on the table being right. The
        // table only tightens maxDistanceSqr early.
        for (ServerPlayer player : nearbyPlayers(x, y, z, maxDistance, predicate)) {
            double distanceSqr = player.m_20275_(x, y, z);
            if (distanceSqr <= maxDistanceSqr) {
                maxDistanceSqr = distanceSqr;
                nearest = player;
            }
        }
        return nearest;
    }

    private static AABB searchBox(double x, double y, double z, double radius) {
        return new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
    }

    private static <T extends Entity> List<T> query(Map<Long, List<T>> buckets, AABB area, Predicate<T> predicate) {
        return filter(candidates(buckets, area), area, predicate);
    }

    /**
     * The lookup holds the lock, but building candidates happens outside it. Two threads may
     * therefore build the same key at once, and cacheCandidates keeps only one of the results.
     */
    private List<ServerPlayer> playerCandidates(AABB area) {
        QueryCacheKey key = QueryCacheKey.of(area);
        synchronized (this) {
            List<ServerPlayer> cached = playerQueryCache.get(key);
            if (cached != null) {
                return cached;
            }
        }

        List<ServerPlayer> candidates = candidates(playersByChunk, area);
        return cacheCandidates(playerQueryCache, key, candidates);
    }

    private List<LivingEntity> livingCandidates(AABB area) {
        QueryCacheKey key = QueryCacheKey.of(area);
        synchronized (this) {
            List<LivingEntity> cached = livingQueryCache.get(key);
            if (cached != null) {
                return cached;
            }
        }

        List<LivingEntity> candidates = candidates(livingEntitiesByChunk, area);
        return cacheCandidates(livingQueryCache, key, candidates);
    }

    private <T extends Entity> List<T> cacheCandidates(Map<QueryCacheKey, List<T>> cache, QueryCacheKey key, List<T> candidates) {
        // Charges a fixed cost plus 8 bytes per candidate. For example, 10 candidates cost 96 + 80
        // = 176 bytes.
        long bytes = QUERY_CACHE_BASE_BYTES + candidates.size() * QUERY_CACHE_ENTRY_BYTES;
        // When the budget is full, the freshly built list is returned without caching, and nothing
        // stays reserved.
        if (!AtlasCacheBudget.tryReserve(bytes)) {
            return candidates;
        }

        List<T> frozen = Collections.unmodifiableList(new ArrayList<>(candidates));
        synchronized (this) {
            // A released snapshot keeps no cache: its bytes would never be handed back.
            if (released) {
                AtlasCacheBudget.release(bytes);
                return frozen;
            }
            // If another thread stored this key first, our reservation is paid back and the
            // earlier list is returned, so each key is counted once.
            List<T> existing = cache.putIfAbsent(key, frozen);
            if (existing != null) {
                AtlasCacheBudget.release(bytes);
                return existing;
            }
            queryCacheBytes += bytes;
            return frozen;
        }
    }

    /**
     * Both chunk bounds are inclusive. For a box with minX -1.0 and maxX 31.9, the chunk columns
     * run from -1 to 1, which is three columns. Entities for which m_213877_ is true are skipped
     * here.
     */
    private static <T extends Entity> List<T> candidates(Map<Long, List<T>> buckets, AABB area) {
        int minChunkX = ((int)Math.floor(area.f_82288_)) >> 4;
        int maxChunkX = ((int)Math.floor(area.f_82291_)) >> 4;
        int minChunkZ = ((int)Math.floor(area.f_82290_)) >> 4;
        int maxChunkZ = ((int)Math.floor(area.f_82293_)) >> 4;

        List<T> result = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                List<T> bucket = buckets.get(ChunkPos.m_45589_(chunkX, chunkZ));
                if (bucket == null) {
                    continue;
                }

                for (T entity : bucket) {
                    if (!entity.m_213877_()) {
                        result.add(entity);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cached candidates may have changed since they were gathered, so m_213877_ is checked again
     * here. The exact m_82381_ box test also removes entities that are in an overlapping chunk but
     * outside the area.
     */
    private static <T extends Entity> List<T> filter(List<T> candidates, AABB area, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T entity : candidates) {
            if (!entity.m_213877_() && area.m_82381_(entity.m_20191_()) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Wraps each bucket list and the map itself, so neither level can be modified through the
     * snapshot.
     */
    private static <T> Map<Long, List<T>> freeze(Map<Long, List<T>> buckets) {
        Map<Long, List<T>> frozen = new HashMap<>();
        buckets.forEach((chunk, entities) -> frozen.put(chunk, Collections.unmodifiableList(new ArrayList<>(entities))));
        return Collections.unmodifiableMap(frozen);
    }

    private static Map<EntityType<?>, Map<Long, List<LivingEntity>>> freezeNested(
        Map<EntityType<?>, Map<Long, List<LivingEntity>>> buckets) {
        Map<EntityType<?>, Map<Long, List<LivingEntity>>> frozen = new HashMap<>();
        buckets.forEach((type, chunkBuckets) -> frozen.put(type, freeze(chunkBuckets)));
        return Collections.unmodifiableMap(frozen);
    }

    public record Stats(
        int players,
        int livingEntities,
        int playerChunkBuckets,
        int livingEntityChunkBuckets,
        int typedEntityBuckets,
        int nearestPlayerChunkEntries,
        boolean entityLimitReached,
        long buildStartedGameTime,
        long buildFinishedGameTime,
        long buildNanos
    ) {
    }

    /**
     * Has no Y bounds, so boxes that differ only in height share a key. That is correct only
     * because filter applies the exact box afterwards.
     */
    private record QueryCacheKey(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
        private static QueryCacheKey of(AABB area) {
            return new QueryCacheKey(
                ((int)Math.floor(area.f_82288_)) >> 4,
                ((int)Math.floor(area.f_82291_)) >> 4,
                ((int)Math.floor(area.f_82290_)) >> 4,
                ((int)Math.floor(area.f_82293_)) >> 4
            );
        }
    }

    /**
     * Single-use accumulator. Players are added in the constructor, callers then feed entities
     * through addEntity, and build produces the snapshot.
     */
    static final class Builder {
        private final ResourceKey<Level> levelKey;
        private final long buildStartedGameTime;
        private final long startedNanos;
        private final int maxLivingEntities;
        private final List<ServerPlayer> players = new ArrayList<>();
        private final List<LivingEntity> livingEntities = new ArrayList<>();
        private final Map<Long, List<ServerPlayer>> playersByChunk = new HashMap<>();
        private final Map<Long, List<LivingEntity>> livingEntitiesByChunk = new HashMap<>();
        private final Map<EntityType<?>, Map<Long, List<LivingEntity>>> livingEntitiesByTypeAndChunk = new HashMap<>();
        private boolean entityLimitReached;

        Builder(ServerLevel level, int maxLivingEntities) {
            this.levelKey = level.m_46472_();
            this.buildStartedGameTime = level.m_46467_();
            this.startedNanos = System.nanoTime();
            this.maxLivingEntities = maxLivingEntities;

            for (ServerPlayer player : level.m_6907_()) {
                addPlayer(player);
            }
        }

        /**
         * Returns false only when the cap is hit, which tells the caller to stop feeding entities.
         * Entities that are not living, or for which m_213877_ is true, are ignored and return
         * true. With a cap of 128, the 129th living entity sets entityLimitReached and returns
         * false.
         */
        boolean addEntity(Entity entity) {
            if (!(entity instanceof LivingEntity livingEntity) || entity.m_213877_()) {
                return true;
            }
            if (livingEntities.size() >= maxLivingEntities) {
                entityLimitReached = true;
                return false;
            }

            // One chunk key is used for both the plain chunk index and the per-type index, so both
            // stay consistent.
            long chunkKey = livingEntity.m_146902_().m_45588_();
            livingEntities.add(livingEntity);
            livingEntitiesByChunk.computeIfAbsent(chunkKey, key -> new ArrayList<>()).add(livingEntity);
            livingEntitiesByTypeAndChunk
                .computeIfAbsent(livingEntity.m_6095_(), key -> new HashMap<>())
                .computeIfAbsent(chunkKey, key -> new ArrayList<>())
                .add(livingEntity);
            return true;
        }

        /**
         * Counts one bucket per entry of each map. For the typed map this is one per type, not one
         * per nested chunk bucket. Example: 2 players, 10 entities, 1 player chunk, 3 entity
         * chunks and 2 types give 65536 + 128 + 960 + (1 + 3 + 2 + 3) * 128 = 67776 bytes.
         */
        long estimatedBytes() {
            return SNAPSHOT_BASE_BYTES
                + players.size() * PLAYER_ENTRY_BYTES
                + livingEntities.size() * ENTITY_ENTRY_BYTES
                + (playersByChunk.size() + livingEntitiesByChunk.size() + livingEntitiesByTypeAndChunk.size() + nearestPlayerEstimate()) * BUCKET_BYTES;
        }

        /**
         * The snapshot is stamped with the level time at build, not at start. This later time is
         * what AtlasAiQueries measures age from.
         */
        EntityQuerySnapshot build(ServerLevel level, long retainedBytes) {
            Map<Long, ServerPlayer> nearestPlayerByChunk = buildNearestPlayerCache();
            long finishedNanos = System.nanoTime();
            Stats stats = new Stats(
                players.size(),
                livingEntities.size(),
                playersByChunk.size(),
                livingEntitiesByChunk.size(),
                livingEntitiesByTypeAndChunk.size(),
                nearestPlayerByChunk.size(),
                entityLimitReached,
                buildStartedGameTime,
                level.m_46467_(),
                finishedNanos - startedNanos
            );

            return new EntityQuerySnapshot(
                levelKey,
                level.m_46467_(),
                players,
                livingEntities,
                playersByChunk,
                livingEntitiesByChunk,
                livingEntitiesByTypeAndChunk,
                nearestPlayerByChunk,
                stats,
                retainedBytes
            );
        }

        /**
         * Approximates the size of the nearest-player table, which does not exist yet when
         * estimatedBytes runs. The real table has one key for every chunk in the union of both key
         * sets.
         */
        private int nearestPlayerEstimate() {
            return Math.max(playersByChunk.size(), livingEntitiesByChunk.size());
        }

        private void addPlayer(ServerPlayer player) {
            players.add(player);
            playersByChunk.computeIfAbsent(player.m_146902_().m_45588_(), key -> new ArrayList<>()).add(player);
        }

        private Map<Long, ServerPlayer> buildNearestPlayerCache() {
            Map<Long, ServerPlayer> nearest = new HashMap<>();
            for (Long chunkKey : livingEntitiesByChunk.keySet()) {
                nearest.put(chunkKey, findNearestPlayerToChunk(chunkKey));
            }
            // putIfAbsent skips chunks that already got an entry in the loop above, so no chunk is
            // computed twice.
            for (Long chunkKey : playersByChunk.keySet()) {
                nearest.putIfAbsent(chunkKey, findNearestPlayerToChunk(chunkKey));
            }

            // Drops chunks that got no player because the player list was empty, and players for
            // which m_213877_ is true, so a lookup never returns null from a stored entry.
            nearest.values().removeIf(player -> player == null || player.m_213877_());
            return nearest;
        }

        /**
         * Uses horizontal distance to the chunk centre only. Because the comparison is strict, the
         * earliest player in list order wins a tie. For example, chunk (1, -2) has its centre at
         * (24, -24).
         */
        private ServerPlayer findNearestPlayerToChunk(long chunkKey) {
            if (players.isEmpty()) {
                return null;
            }

            int chunkX = ChunkPos.m_45592_(chunkKey);
            int chunkZ = ChunkPos.m_45602_(chunkKey);
            double centerX = (chunkX << 4) + 8.0;
            double centerZ = (chunkZ << 4) + 8.0;
            ServerPlayer nearest = null;
            double nearestDistanceSqr = Double.MAX_VALUE;

            for (ServerPlayer player : players) {
                double dx = player.m_20185_() - centerX;
                double dz = player.m_20189_() - centerZ;
                double distanceSqr = dx * dx + dz * dz;
                if (distanceSqr < nearestDistanceSqr) {
                    nearestDistanceSqr = distanceSqr;
                    nearest = player;
                }
            }
            return nearest;
        }
    }
}
