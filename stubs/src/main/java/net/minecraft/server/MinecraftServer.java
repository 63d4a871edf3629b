// Stand-in for Minecraft's server: its levels, and a tick that posts the Forge tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private Commands commands;

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands: made on first use, which posts RegisterCommandsEvent with its dispatcher */
    public Commands m_129892_() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    /** createCommandSourceStack: the console, permission level 4, printing what it is sent */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(message -> System.out.println(message.getString()), null, 4);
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
