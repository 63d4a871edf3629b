/*
 * Adds a line with the viewing player's affinity percentage to the tooltips of eligible blades, on
 * the client. onItemTooltip reads the value from BladeAffinity for that player's UUID and colours
 * it by threshold. It then inserts the line at the index from findInsertionIndex, so it sits next
 * to the blade's own info lines rather than at the end.
 */
package cn.renralia.sstmod.client;

import cn.renralia.sstmod.slashblade.BladeAffinity;

import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sstmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BladeAffinityTooltip {

    private static final String SLASH_ART_TOOLTIP = "slashblade.tooltip.slash_art";
    private static final String SPECIAL_EFFECT_TOOLTIP = "slashblade.tooltip.special_effect";
    private static final Set<String> BLADE_INFO_TOOLTIPS = Set.of(
            "slashblade.tooltip.refine",
            "slashblade.tooltip.killcount",
            "slashblade.tooltip.proud_soul");

    private BladeAffinityTooltip() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Player player = event.getEntity();
        // A tooltip built without a player has no UUID to look up, so nothing is added.
        if (player == null || !BladeAffinity.isAffinityEligible(event.getItemStack())) {
            return;
        }

        double affinity = BladeAffinity.getPercent(event.getItemStack(), player.m_20148_());
        Component affinityValue = Component.m_237113_(formatPercent(affinity) + "%");

        // Example: 57.5 becomes "57.50%" in light purple, and 100 or more is gold. Below 20 the
        // value has no colour of its own and takes the gray of the enclosing line.
        if (affinity >= 100.0D) {
            affinityValue = affinityValue.m_6881_().m_130940_(ChatFormatting.GOLD);
        } else if (affinity >= 20.0D) {
            affinityValue = affinityValue.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE);
        }

        Component affinityTooltip = Component.m_237110_(
                "tooltip.sstmod.blade_affinity",
                affinityValue).m_130940_(ChatFormatting.GRAY);

        event.getToolTip().add(findInsertionIndex(event), affinityTooltip);
    }

    private static String formatPercent(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the client language.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Returns the index of the first slash-art or special-effect line, so the affinity line goes
     * right before it. Failing that, it returns the index after the last refine, kill-count or
     * proud-soul line, and failing that, the end. Example: [name, refine, killcount, other] gives
     * 3.
     */
    private static int findInsertionIndex(ItemTooltipEvent event) {
        int afterBladeInfo = -1;

        for (int index = 0; index < event.getToolTip().size(); index++) {
            Component line = event.getToolTip().get(index);
            if (line.m_214077_() instanceof TranslatableContents translatable) {
                String key = translatable.m_237508_();
                if (SLASH_ART_TOOLTIP.equals(key)) {
                    return index;
                }
                if (SPECIAL_EFFECT_TOOLTIP.equals(key)) {
                    return index;
                }
                if (BLADE_INFO_TOOLTIPS.contains(key)) {
                    afterBladeInfo = index + 1;
                }
            }
        }

        return afterBladeInfo >= 0 ? afterBladeInfo : event.getToolTip().size();
    }
}
