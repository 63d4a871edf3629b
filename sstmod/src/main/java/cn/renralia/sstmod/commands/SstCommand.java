/*
 * Registers the operator command /sst with two subcommands that edit the blade in the executing
 * player's main hand. setRefine writes the refine count through the SlashBlade capability.
 * setAffinity stores the player's affinity through BladeAffinity and echoes the stored value. Each
 * returns 0 after sending an error message.
 */
package cn.renralia.sstmod.commands;

import cn.renralia.sstmod.slashblade.BladeAffinity;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Locale;

import mods.flammpfeil.slashblade.capability.slashblade.CapabilitySlashBlade;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class SstCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("sst")
            .requires(source -> source.m_6761_(2)) // need level 2 op
            
            // 设置锻数
            .then(Commands.m_82127_("setRefine")
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                    .executes(context -> setRefine(
                        context.getSource(),
                        IntegerArgumentType.getInteger(context, "value")
                    ))))
            
            // 设置契合度
            .then(Commands.m_82127_("setAffinity")
                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0D, 100.0D))
                    .executes(context -> setAffinity(
                        context.getSource(),
                        DoubleArgumentType.getDouble(context, "value")
                    ))))
        );
    }
    
    private static int setRefine(CommandSourceStack source, int value)
        throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // m_81375_ throws CommandSyntaxException when the source is not a player, which is why
        // both methods declare it.
        ServerPlayer player = source.m_81375_();
        ItemStack heldItem = player.m_21205_(); // 获取主手物品
        
        if (heldItem.m_41619_()) {
            source.m_81352_(Component.m_237113_("你没有拿着物品！"));
            return 0;
        }

        if (!BladeAffinity.isSlashBlade(heldItem)) {
            source.m_81352_(Component.m_237113_("请在主手持有一把拔刀剑！"));
            return 0;
        }
        
        // set refine
        heldItem.getCapability(CapabilitySlashBlade.BLADESTATE)
            .ifPresent(state -> {
                state.setRefine(value);
                player.m_150109_().m_6596_(); // update player inventory
                
                // The true flag also sends this feedback to other operators.
                source.m_288197_(() -> 
                    Component.m_237113_("已将锻数设置为: " + value), true);
            });
        
        return 1;
    }
    
    private static int setAffinity(CommandSourceStack source, double value)
        throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ItemStack heldItem = player.m_21205_();

        if (!BladeAffinity.isSlashBlade(heldItem)) {
            source.m_81352_(Component.m_237113_("请在主手持有一把拔刀剑！"));
            return 0;
        }

        // setPercent returns false for blades that can't hold an affinity; in that case nothing is
        // marked changed.
        if (!BladeAffinity.setPercent(heldItem, player.m_20148_(), value)) {
            source.m_81352_(Component.m_237113_("只有妖刀才能设置契合度！"));
            return 0;
        }

        // Marks the inventory changed so the edited stack is sent to the client.
        player.m_150109_().m_6596_();

        // The message shows the value read back from the stack rather than the argument, so it
        // reflects what was actually stored. The %% prints a literal percent sign.
        double storedValue = BladeAffinity.getPercent(heldItem, player.m_20148_());
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT, "已将你的契合度设置为: %.2f%%", storedValue)), true);
        return 1;
    }
}
