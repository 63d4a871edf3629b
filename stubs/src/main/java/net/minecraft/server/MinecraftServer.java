// Stand-in for Minecraft's server: its levels, and a tick that posts the Forge tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    /** One server tick: START on the Forge bus, each level ticks, END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
