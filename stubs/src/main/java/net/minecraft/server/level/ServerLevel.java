// Stand-in for Minecraft's server level.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.addLevel(this);
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entities;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        // Always (0, 64, 0); the game reads the spawn point from the level's saved data.
        return sharedSpawnPos;
    }

    /** setChunkForced */
    public void setChunkForced(int x, int z, boolean forced) {
        // Only records the chunk; the game also saves it and adds or removes the chunk's forced
        // ticket.
        if (forced) {
            forcedChunks.add(ChunkPos.m_45589_(x, z));
        } else {
            forcedChunks.remove(ChunkPos.m_45589_(x, z));
        }
    }

    /** isNaturalSpawningAllowed: entities tick in the position's chunk (here: a forced one) */
    public boolean m_201918_(BlockPos pos) {
        return forcedChunks.contains(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }
}
