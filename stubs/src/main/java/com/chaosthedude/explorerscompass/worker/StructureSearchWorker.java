// Stand-in for Explorer's Compass's structure search: a success records the found chunk for the player.
package com.chaosthedude.explorerscompass.worker;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureSearchWorker {
    protected Player player;

    public StructureSearchWorker(Player player) {
        this.player = player;
    }

    public void succeed(BlockPos pos, Structure structure) {
        SearchWorkerManager.foundChunks.add(Pair.of(player.m_20148_(), new ChunkPos(pos)));
    }
}
