// Stand-in for Explorer's Compass's worker manager: the chunks its searches found, per player.
package com.chaosthedude.explorerscompass.worker;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

public final class SearchWorkerManager {
    public static List<Pair<UUID, ChunkPos>> foundChunks = new ArrayList<>();
}
