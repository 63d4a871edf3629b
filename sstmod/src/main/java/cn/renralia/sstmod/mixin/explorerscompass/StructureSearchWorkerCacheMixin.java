/*
 * Bounds Explorer's Compass's shared found-chunks list each time a structure search succeeds.
 * After succeed finishes, entries belonging to this worker's player beyond the 128 nearest the end
 * of the list are removed. Then entries are removed from the front until at most 1024 remain. Both
 * passes keep what lies toward the end of the list and discard from the start.
 */
package cn.renralia.sstmod.mixin.explorerscompass;

import com.chaosthedude.explorerscompass.worker.SearchWorkerManager;
import com.chaosthedude.explorerscompass.worker.StructureSearchWorker;
import com.mojang.datafixers.util.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureSearchWorker.class)
public abstract class StructureSearchWorkerCacheMixin {
    /**
     * This cap applies only to the player whose search just succeeded. Other players' entries are
     * limited only by the global cap.
     */
    private static final int SSTMOD_MAX_FOUND_CHUNKS_PER_PLAYER = 128;
    private static final int SSTMOD_MAX_FOUND_CHUNKS_GLOBAL = 1024;

    @Shadow(remap = false)
    protected Player player;

    @Inject(method = "succeed", at = @At("TAIL"), remap = false)
    private void sstmod$trimFoundChunkCache(BlockPos pos, Structure structure, CallbackInfo ci) {
        List<Pair<UUID, ChunkPos>> foundChunks = SearchWorkerManager.foundChunks;
        // With no player there is no id to match. A null or empty list has nothing to trim.
        if (player == null || foundChunks == null || foundChunks.isEmpty()) {
            return;
        }

        UUID playerId = player.m_20148_();
        sstmod$trimPerPlayer(foundChunks, playerId);
        sstmod$trimGlobal(foundChunks);
    }

    private static void sstmod$trimPerPlayer(List<Pair<UUID, ChunkPos>> foundChunks, UUID playerId) {
        int kept = 0;
        // Walking backwards from the end counts matches closest to the end first. The first 128
        // survive, and every earlier match for this player is removed. Example: 130 matching
        // entries leave the last 128.
        ListIterator<Pair<UUID, ChunkPos>> iterator = foundChunks.listIterator(foundChunks.size());
        while (iterator.hasPrevious()) {
            Pair<UUID, ChunkPos> entry = iterator.previous();
            if (playerId.equals(entry.getFirst())) {
                kept++;
                if (kept > SSTMOD_MAX_FOUND_CHUNKS_PER_PLAYER) {
                    // ListIterator.remove keeps the iteration valid. List.remove inside this loop
                    // would break the iterator.
                    iterator.remove();
                }
            }
        }
    }

    private static void sstmod$trimGlobal(List<Pair<UUID, ChunkPos>> foundChunks) {
        // Example: 1030 entries give an overflow of 6, so the first six entries in list order are
        // removed.
        int overflow = foundChunks.size() - SSTMOD_MAX_FOUND_CHUNKS_GLOBAL;
        if (overflow <= 0) {
            return;
        }

        Iterator<Pair<UUID, ChunkPos>> iterator = foundChunks.iterator();
        while (overflow > 0 && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
            overflow--;
        }
    }
}
