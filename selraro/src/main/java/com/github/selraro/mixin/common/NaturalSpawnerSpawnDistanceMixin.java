/*
 * Replaces NaturalSpawner.m_47024_ wholesale through @Overwrite. It first rejects any
 * playerDistanceSqr of 576 or less. It then runs either the allocating check built on Vec3 and
 * ChunkPos or, when MemoryConfig.cachedSpawnerDistancePatch() is on, an inline version using
 * doubles and a long. Both paths end by accepting the position if its chunk equals chunk.m_7697_()
 * or if level.m_201918_(pos) holds.
 */
package com.github.selraro.mixin.common;

import com.github.selraro.config.MemoryConfig;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerSpawnDistanceMixin {
    /**
     * @reason MemoryConfig.cachedSpawnerDistancePatch optionally avoids creating a
     * temporary Vec3/ChunkPos while keeping the same regular spawn/force-load gates.
     */
    @Overwrite
    private static boolean m_47024_(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos pos, double playerDistanceSqr) {
        // 576 is 24 squared, matching the 24.0 radius and the 576.0 bound used below.
        if (playerDistanceSqr <= 576.0) {
            return false;
        }

        // With the flag off, each call allocates a Vec3 and a ChunkPos.
        if (!MemoryConfig.cachedSpawnerDistancePatch()) {
            if (level.m_220360_().m_203195_(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5), 24.0)) {
                return false;
            }

            return Objects.equals(new ChunkPos(pos), chunk.m_7697_()) || level.m_201918_(pos);
        }

        // Squared distance from pos to spawn, computed without allocation; e.g. dx 10, dy 0, dz 20
        // gives 100 + 0 + 400 = 500, which is below 576, so the position is rejected.
        BlockPos spawn = level.m_220360_();
        double dx = (double) spawn.m_123341_() - pos.m_123341_();
        double dy = (double) spawn.m_123342_() + 0.5 - pos.m_123342_();
        double dz = (double) spawn.m_123343_() - pos.m_123343_();
        if (dx * dx + dy * dy + dz * dz < 576.0) {
            return false;
        }

        // >> 4 floors toward negative infinity, so x = -1 maps to -1 and x = 17 to 1; the
        // resulting long is compared by == against chunk.m_7697_().m_45588_() instead of building
        // a ChunkPos.
        long spawnChunk = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return spawnChunk == chunk.m_7697_().m_45588_() || level.m_201918_(pos);
    }
}
