// Stand-in for Minecraft's brain memory types used by the sensors.
package net.minecraft.world.entity.ai.memory;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Unlike Minecraft's memory types, these carry no codec and are not registered.
 */
public final class MemoryModuleType<U> {
    /** NEAREST_LIVING_ENTITIES */
    public static final MemoryModuleType<List<LivingEntity>> f_148204_ = new MemoryModuleType<>();
    /** NEAREST_VISIBLE_LIVING_ENTITIES */
    public static final MemoryModuleType<NearestVisibleLivingEntities> f_148205_ = new MemoryModuleType<>();
    /** NEAREST_PLAYERS */
    public static final MemoryModuleType<List<Player>> f_26367_ = new MemoryModuleType<>();
    /** NEAREST_VISIBLE_PLAYER */
    public static final MemoryModuleType<Player> f_26368_ = new MemoryModuleType<>();
    /** NEAREST_VISIBLE_ATTACKABLE_PLAYER */
    public static final MemoryModuleType<Player> f_148206_ = new MemoryModuleType<>();

    private MemoryModuleType() {
    }
}
