// Stand-in for Minecraft's player sensor, scanning the level's players.
package net.minecraft.world.entity.ai.sensing;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

public class PlayerSensor extends Sensor<LivingEntity> {
    @Override
    protected void doTick(ServerLevel level, LivingEntity entity) {
        List<Player> players = level.m_6907_().stream()
            .filter(EntitySelector.f_20408_)
            .filter(player -> entity.m_19950_(player, 16.0D))
            .sorted(Comparator.comparingDouble(entity::m_20280_))
            .map(Player.class::cast)
            .toList();
        Brain<?> brain = entity.m_6274_();
        brain.m_21879_(MemoryModuleType.f_26367_, players);
        List<Player> visible = players.stream().filter(player -> m_26803_(entity, player)).toList();
        brain.m_21886_(MemoryModuleType.f_26368_, visible.stream().findFirst());
        brain.m_21886_(MemoryModuleType.f_148206_, visible.stream().filter(player -> m_148312_(entity, player)).findFirst());
    }
}
