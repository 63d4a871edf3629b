/*
 * Overrides PlayerSensor.doTick with snapshot queries when a fresh snapshot exists. Players within
 * 16 blocks that pass EntitySelector.f_20408_ and m_19950_ are sorted nearest first. That list
 * feeds three memories: all nearby players, the first visible player, and the first visible player
 * that also passes m_148312_.
 */
package cn.renralia.atlas.mixin;

import cn.renralia.atlas.ai.AtlasAiQueries;
import cn.renralia.atlas.cache.EntityQuerySnapshot;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.PlayerSensor;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerSensor.class)
public abstract class PlayerSensorMixin {
    @Inject(method = "doTick", at = @At("HEAD"), cancellable = true)
    private void atlas$doTickFromSnapshot(ServerLevel level, LivingEntity entity, CallbackInfo ci) {
        EntityQuerySnapshot snapshot = AtlasAiQueries.freshSnapshot(level).orElse(null);
        if (snapshot == null) {
            return;
        }

        // One fixed range serves both the snapshot query and the per-player m_19950_ check.
        double range = 16.0D;
        List<ServerPlayer> players = snapshot.nearbyPlayers(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), range,
                player -> EntitySelector.f_20408_.test(player) && entity.m_19950_(player, range));
        players.sort(Comparator.comparingDouble(entity::m_20280_));

        Brain<?> brain = entity.m_6274_();
        // List.copyOf widens the element type to Player and stores an unmodifiable copy, so the
        // memory does not share the sorted list.
        List<Player> nearestPlayers = List.copyOf(players);
        brain.m_21879_(MemoryModuleType.f_26367_, nearestPlayers);

        List<ServerPlayer> visiblePlayers = players.stream()
                .filter(player -> Sensor.m_26803_(entity, player))
                .toList();
        // Because the list is sorted, element 0 is the nearest visible player, and null is passed
        // when none is visible.
        brain.m_21879_(MemoryModuleType.f_26368_, visiblePlayers.isEmpty() ? null : visiblePlayers.get(0));

        Optional<ServerPlayer> attackablePlayer = visiblePlayers.stream()
                .filter(player -> Sensor.m_148312_(entity, player))
                .findFirst();
        // The Optional is passed as is, so an empty result is stored as empty.
        brain.m_21886_(MemoryModuleType.f_148206_, attackablePlayer);
        ci.cancel();
    }
}
