/*
 * Connects the snapshot cache to Forge server events: the start of each server tick advances
 * snapshot building, and unloading a server level drops that level's snapshot and pending build.
 */
package cn.renralia.atlas.event;

import cn.renralia.atlas.cache.EntityQuerySnapshots;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "atlas", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AtlasEvents {
    private AtlasEvents() {
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            EntityQuerySnapshots.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Reacting only to the START phase makes update run once per tick rather than twice.
        if (event.phase == TickEvent.Phase.START) {
            EntityQuerySnapshots.update(event.getServer());
        }
    }
}
