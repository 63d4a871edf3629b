// Stand-in for Minecraft's server chunk cache: tickets, chunks loaded on request, main-thread fetches.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ServerChunkCache {
    public final List<Ticket<?>> tickets = Collections.synchronizedList(new ArrayList<>());
    public final Set<ChunkPos> loaded = ConcurrentHashMap.newKeySet();
    public final List<ChunkPos> fetched = new ArrayList<>();

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket<>(type, pos, distance, value));
    }

    /** getChunkFuture: loads the chunk when asked to; otherwise completes with null if it is absent */
    public CompletableFuture<ChunkPos> m_8431_(int x, int z, ChunkStatus status, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        if (load) {
            loaded.add(pos);
        }
        return CompletableFuture.completedFuture(loaded.contains(pos) ? pos : null);
    }

    /** getChunk, on the main thread */
    public ChunkPos m_7587_(int x, int z, ChunkStatus status, boolean load) {
        ChunkPos pos = m_8431_(x, z, status, load).join();
        if (pos != null) {
            fetched.add(pos);
        }
        return pos;
    }

    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
