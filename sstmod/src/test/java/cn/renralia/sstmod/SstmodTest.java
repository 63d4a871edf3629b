/*
 * Checks the mod's start-up registrations, the /sst setRefine and /sst setAffinity commands, and
 * the affinity line the mod adds to a blade's tooltip. Commands are typed through Host.run as the
 * player at a given op level. Each test reads back the first message the player was sent, along
 * with the blade state or affinity the command changed.
 */
package cn.renralia.sstmod;

import static cn.renralia.sstmod.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.renralia.sstmod.enitity.STEntityRegistry;
import cn.renralia.sstmod.slashblade.BladeAffinity;
import cn.renralia.sstmod.specialattack.ComboStateRegistry;
import cn.renralia.sstmod.specialattack.STSARegister;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.loading.HostLoader;

import org.junit.jupiter.api.Test;

class SstmodTest {
    @Test
    void startRegistersEverything() {
        // Loading puts the Sstmod instance under its mod id, and sound, combo and art ids must
        // carry the sstmod namespace.
        assertInstanceOf(Sstmod.class, HostLoader.MODS.get("sstmod"));
        assertNotNull(Sstmod.getEmptyItemTagFixer());
        assertEquals("sstmod:sakura", Sstmod.SoundAbout.SAKURA.get().m_11660_().toString());
        assertTrue(ComboStateRegistry.SAKURA.isPresent());
        assertNotNull(STEntityRegistry.FAZHEN);
        assertNotNull(STEntityRegistry.DRIVE_PRO);
        assertEquals("sstmod:snwc", ComboStateRegistry.SNWC.getId().toString());
        assertEquals("sstmod:god_slash", STSARegister.GOD_SLASH.getId().toString());
        ServerPlayer player = player();
        // SAKURA's art on Success and ONERED's art on Jackpot must lead into the SAKURA and SNWC
        // combo states.
        assertEquals(ComboStateRegistry.SAKURA.getId(), STSARegister.SAKURA.get().doArts(ArtsType.Success, player));
        assertEquals(ComboStateRegistry.SNWC.getId(), STSARegister.ONERED.get().doArts(ArtsType.Jackpot, player));
    }

    @Test
    void setRefine() {
        ServerPlayer player = player();
        ItemStack blade = blade(false);
        hold(player, blade);
        // At op level 2 with a blade held, the refine count is set and confirmed in the reply.
        assertEquals("已将锻数设置为: 7", run(player, 2, "/sst setRefine 7").get(0).getString());
        assertEquals(7, state(blade).getRefine());

        hold(player, ItemStack.EMPTY);
        // With an empty hand the reply is a failure message styled red.
        Component failure = run(player, 2, "/sst setRefine 3").get(0);
        assertEquals("你没有拿着物品！", failure.getString());
        assertEquals(ChatFormatting.RED, failure.m_7383_().m_131135_());
    }

    @Test
    void setAffinity() {
        ServerPlayer player = player();
        ItemStack blade = blade(true);
        hold(player, blade);
        // 12.345 is both shown and stored rounded to two places, 12.35.
        assertEquals("已将你的契合度设置为: 12.35%", run(player, 2, "/sst setAffinity 12.345").get(0).getString());
        assertEquals(12.35, BladeAffinity.getPercent(blade, player.m_20148_()));

        // 150 is above the argument's 100 bound and fails in parsing; at op level 0 the command
        // cannot be seen and the line is unknown; the stored 12.35 is unchanged by both.
        assertTrue(run(player, 2, "/sst setAffinity 150").get(0).getString().contains("must not be more than 100.0"));
        assertTrue(run(player, 0, "/sst setAffinity 50").get(0).getString().startsWith("Unknown or incomplete command"));
        assertEquals(12.35, BladeAffinity.getPercent(blade, player.m_20148_()));

        // A non-blade item and an unbewitched blade each get their own refusal, and the refused
        // blade's m_41783_ stays null, so it gets no tag.
        hold(player, new ItemStack(new Item()));
        assertEquals("请在主手持有一把拔刀剑！", run(player, 2, "/sst setAffinity 50").get(0).getString());
        ItemStack plain = blade(false);
        hold(player, plain);
        assertEquals("只有妖刀才能设置契合度！", run(player, 2, "/sst setAffinity 50").get(0).getString());
        assertNull(plain.m_41783_());
    }

    @Test
    void affinityTooltip() {
        ServerPlayer player = player();
        ItemStack blade = blade(true);
        BladeAffinity.setPercent(blade, player.m_20148_(), 25);
        // The affinity line goes in right after the refine line, pushing the slash-art line down.
        // It is a gray translatable line whose argument is the percent with two decimals in light
        // purple.
        List<Component> lines = new ArrayList<>(List.of(Component.m_237110_("slashblade.tooltip.refine"),
                Component.m_237110_("slashblade.tooltip.slash_art"), Component.m_237113_("lore")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(blade, player, lines));
        TranslatableContents line = (TranslatableContents) lines.get(1).m_214077_();
        assertEquals("tooltip.sstmod.blade_affinity", line.m_237508_());
        assertEquals(ChatFormatting.GRAY, lines.get(1).m_7383_().m_131135_());
        Component value = (Component) line.m_237523_()[0];
        assertEquals("25.00%", value.getString());
        assertEquals(ChatFormatting.LIGHT_PURPLE, value.m_7383_().m_131135_());

        // At 100% the value turns gold, and with only killcount and lore lines the affinity line
        // still lands at index 1, after the first line.
        BladeAffinity.setPercent(blade, player.m_20148_(), 100);
        lines = new ArrayList<>(List.of(Component.m_237110_("slashblade.tooltip.killcount"), Component.m_237113_("lore")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(blade, player, lines));
        value = (Component) ((TranslatableContents) lines.get(1).m_214077_()).m_237523_()[0];
        assertEquals(ChatFormatting.GOLD, value.m_7383_().m_131135_());
    }
}
