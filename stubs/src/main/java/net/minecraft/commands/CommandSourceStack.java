// Stand-in for Minecraft's command source: output, entity and permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource source, Entity entity, int permissionLevel) {
        this.source = source;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and the message always reaches the source, whereas Minecraft
        // skips a silent source and, when logging is allowed, also tells operators.
        source.m_213846_(message.get());
    }

    /** sendFailure: the message in red */
    public void m_81352_(Component message) {
        source.m_213846_(message.m_6881_().m_130940_(ChatFormatting.RED));
    }
}
