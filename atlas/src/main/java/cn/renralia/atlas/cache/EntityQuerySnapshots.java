/*
 * Keeps one entity snapshot per level for AI queries, built a slice at a time over server ticks.
 * Each update call counts down a read-triggered keep-alive window. While the feature is enabled
 * and there is demand, each level either starts a BuildTask that copies its entity list or feeds
 * up to 1024 entities into the running task. A finished build is installed against
 * AtlasCacheBudget and the previous snapshot is released. When no tokens are held and no read
 * happened recently, every snapshot and task is dropped, and the static maps are used without any
 * locking.
 */
package cn.renralia.atlas.cache;

import cn.renralia.atlas.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class EntityQuerySnapshots {
    /**
     * Cap on entities fed into one level's build per update; for example, 3000 copied entities
     * complete on the third tick.
     */
    private static final int SNAPSHOT_ENTITIES_PER_TICK = 1024;
    /**
     * Length of the keep-alive window a read grants; with no tokens open, snapshots are cleared on
     * the 200th update after the last get or all call.
     */
    private static final int IDLE_RETAIN_TICKS = 200;

    private static final Map<ResourceKey<Level>, EntityQuerySnapshot> SNAPSHOTS = new HashMap<>();
    private static final Map<ResourceKey<Level>, BuildTask> BUILD_TASKS = new HashMap<>();
    /**
     * Number of open ConsumerTokens; these keep builds running even when nothing reads the
     * snapshots.
     */
    private static int consumers;
    /**
     * Remaining ticks of the read-triggered window, raised to at least IDLE_RETAIN_TICKS by
     * requestConsumerWork and lowered by one on each update.
     */
    private static int requestedTicks;

    private EntityQuerySnapshots() {
    }

    /**
     * A read counts as demand, so every lookup also extends the keep-alive window.
     */
    public static Optional<EntityQuerySnapshot> get(ResourceKey<Level> levelKey) {
        requestConsumerWork();
        return Optional.ofNullable(SNAPSHOTS.get(levelKey));
    }

    public static Map<ResourceKey<Level>, EntityQuerySnapshot> all() {
        requestConsumerWork();
        // The view is backed by the live map, so later installs and removals show through it.
        return Collections.unmodifiableMap(SNAPSHOTS);
    }

    /**
     * Each token adds one to the count until it is closed; ConsumerToken.close guards against a
     * second decrement.
     */
    public static ConsumerToken retainConsumer() {
        consumers++;
        return new ConsumerToken();
    }

    public static void requestConsumerWork() {
        requestedTicks = Math.max(requestedTicks, IDLE_RETAIN_TICKS);
    }

    public static boolean hasConsumers() {
        return consumers > 0 || requestedTicks > 0;
    }

    public static void update(MinecraftServer server) {
        // The decrement happens before the demand check, so a window set to 200 with no tokens
        // expires on the update that brings it from 1 to 0.
        if (requestedTicks > 0) {
            requestedTicks--;
        }
        // When the feature is disabled but demand remains, only in-flight builds are dropped and
        // existing snapshots stay readable; with no demand, all snapshots are released as well.
        if (!Config.enableEntityQuerySnapshots || !hasConsumers()) {
            BUILD_TASKS.clear();
            if (!hasConsumers()) {
                clear();
            }
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            tickLevel(level);
        }
    }

    public static Optional<EntityQuerySnapshot.Stats> stats(ResourceKey<Level> levelKey) {
        return get(levelKey).map(EntityQuerySnapshot::stats);
    }

    public static void remove(ResourceKey<Level> levelKey) {
        EntityQuerySnapshot removed = SNAPSHOTS.remove(levelKey);
        if (removed != null) {
            removed.release();
        }
        BUILD_TASKS.remove(levelKey);
    }

    public static void clear() {
        SNAPSHOTS.values().forEach(EntityQuerySnapshot::release);
        SNAPSHOTS.clear();
        BUILD_TASKS.clear();
    }

    private static void tickLevel(ServerLevel level) {
        ResourceKey<Level> levelKey = level.m_46472_();
        BuildTask task = BUILD_TASKS.get(levelKey);
        // A task starts only when none is in flight and the stored snapshot is missing or stale; a
        // task whose entity copy failed is not stored, so the next tick tries again.
        if (task == null && shouldStartBuild(level)) {
            task = new BuildTask(level);
            if (task.isValid()) {
                BUILD_TASKS.put(levelKey, task);
            }
        }
        if (task == null || !task.isValid()) {
            return;
        }
        // process returns true once the copied list is exhausted or the builder refuses an entity,
        // and the task is then removed so the next build waits for the interval.
        if (task.process(level, SNAPSHOT_ENTITIES_PER_TICK)) {
            installSnapshot(levelKey, task, level);
            BUILD_TASKS.remove(levelKey);
        }
    }

    private static void installSnapshot(ResourceKey<Level> levelKey, BuildTask task, ServerLevel level) {
        long retainedBytes = task.estimatedBytes();
        EntityQuerySnapshot old = SNAPSHOTS.get(levelKey);
        boolean oldReleased = false;
        // If the budget refuses, this level's old snapshot is released and removed before one
        // retry; if that also fails, the level is left with no snapshot, and the next tick starts
        // a fresh build because none is stored.
        if (!AtlasCacheBudget.tryReserve(retainedBytes)) {
            if (old != null) {
                old.release();
                SNAPSHOTS.remove(levelKey);
                oldReleased = true;
            }
            if (!AtlasCacheBudget.tryReserve(retainedBytes)) {
                return;
            }
        }

        EntityQuerySnapshot snapshot = task.build(level, retainedBytes);
        EntityQuerySnapshot replaced = SNAPSHOTS.put(levelKey, snapshot);
        // The replaced snapshot is released here only when it was not already released above.
        if (replaced != null && !oldReleased) {
            replaced.release();
        }
    }

    private static boolean shouldStartBuild(ServerLevel level) {
        EntityQuerySnapshot snapshot = SNAPSHOTS.get(level.m_46472_());
        if (snapshot == null) {
            return true;
        }
        // Staleness is measured in game time; a snapshot taken at tick 1000 with an interval of
        // 100 is rebuilt from tick 1100 on.
        return (level.m_46467_() - snapshot.gameTime()) >= Config.entityQuerySnapshotIntervalTicks;
    }

    /**
     * Closing is idempotent, and the shared count is clamped so it never goes below zero.
     */
    public static final class ConsumerToken implements AutoCloseable {
        private boolean closed;

        private ConsumerToken() {
        }

        @Override
        public void close() {
            if (!closed) {
                consumers = Math.max(0, consumers - 1);
                closed = true;
            }
        }
    }

    /**
     * Copies the level's entities into a private list up front, so later ticks iterate a fixed
     * list; if that copy throws, the task is marked invalid.
     */
    private static final class BuildTask {
        private final EntityQuerySnapshot.Builder builder;
        private final Iterator<Entity> entities;
        private final boolean valid;
        private boolean finished;

        private BuildTask(ServerLevel level) {
            this.builder = new EntityQuerySnapshot.Builder(level, Config.maxSnapshotEntitiesPerLevel);
            List<Entity> snapshotEntities = new ArrayList<>();
            boolean copied = true;
            try {
                for (Entity entity : level.m_8583_()) {
                    snapshotEntities.add(entity);
                }
            } catch (RuntimeException ignored) {
                copied = false;
            }
            this.entities = snapshotEntities.iterator();
            this.valid = copied;
        }

        private boolean isValid() {
            return valid;
        }

        private boolean process(ServerLevel level, int budget) {
            // An invalid or already finished task reports itself as done.
            if (!valid || finished) {
                return true;
            }

            int processed = 0;
            while (processed < budget && entities.hasNext()) {
                processed++;
                // A false return from the builder ends the build early, and the partial result is
                // still installed.
                if (!builder.addEntity(entities.next())) {
                    finished = true;
                    return true;
                }
            }

            finished = !entities.hasNext();
            return finished;
        }

        private long estimatedBytes() {
            return builder.estimatedBytes();
        }

        private EntityQuerySnapshot build(ServerLevel level, long retainedBytes) {
            return builder.build(level, retainedBytes);
        }
    }
}
