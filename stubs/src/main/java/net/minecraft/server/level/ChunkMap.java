// Stand-in for Minecraft's chunk map: its chunk collections, and a chunk's generation scheduled on its world-gen executor.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ChunkMap {
    private final Executor worldgenExecutor;
    /** updatingChunkMap */
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> f_140129_ = new Long2ObjectLinkedOpenHashMap<>();
    /** pendingUnloads */
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> f_140131_ = new Long2ObjectLinkedOpenHashMap<>();
    /** entitiesInLevel */
    private final LongSet f_140132_ = new LongOpenHashSet();
    /** toDrop */
    final LongSet f_140139_ = new LongOpenHashSet();
    /** entityMap */
    private final Int2ObjectMap<Object> f_140150_ = new Int2ObjectOpenHashMap<>();
    /** chunkTypeCache */
    private final Long2ByteMap f_140151_ = new Long2ByteOpenHashMap();
    /** chunkSaveCooldowns */
    private final Long2LongMap f_202981_ = new Long2LongOpenHashMap();

    public ChunkMap(Executor worldgenExecutor) {
        this.worldgenExecutor = worldgenExecutor;
    }

    /** The executor is held in a local, stored once, as in the game. */
    public CompletableFuture<ChunkPos> scheduleChunkGeneration(ChunkHolder holder, ChunkStatus status) {
        Executor executor = worldgenExecutor;
        return CompletableFuture.supplyAsync(holder::m_140092_, executor);
    }
}
