// Stand-in for Minecraft's natural spawner: the distance rule a spawn spot passes.
package net.minecraft.world.level;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** The spot check of spawnCategoryForPosition: a nearest player, then the distance rule. */
    public static boolean isSpawnSpot(ServerLevel level, ChunkAccess chunk, BlockPos pos) {
        double x = pos.m_123341_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        double nearest = Double.MAX_VALUE;
        // Every player counts here, spectators too. Minecraft's nearest-player lookup skips
        // spectators.
        for (ServerPlayer player : level.m_6907_()) {
            nearest = Math.min(nearest, player.m_20275_(x, pos.m_123342_(), z));
        }
        return nearest != Double.MAX_VALUE
            && m_47024_(level, chunk, new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), nearest);
    }

    /** isRightDistanceToPlayerAndSpawnPoint */
    private static boolean m_47024_(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos pos, double playerDistanceSqr) {
        if (playerDistanceSqr <= 576.0D) {
            return false;
        }
        if (level.m_220360_().m_203195_(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D), 24.0D)) {
            return false;
        }
        return Objects.equals(new ChunkPos(pos), chunk.m_7697_()) || level.m_201918_(pos);
    }
}
