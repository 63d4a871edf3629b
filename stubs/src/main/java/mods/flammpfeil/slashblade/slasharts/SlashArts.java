// Stand-in for SlashBlade's slash art: the combo state it starts, by how the art was timed.
package mods.flammpfeil.slashblade.slasharts;

import java.util.function.Function;

import mods.flammpfeil.slashblade.SlashBlade;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SlashArts {
    public static final ResourceKey<Registry<SlashArts>> REGISTRY_KEY = ResourceKey.m_135788_(SlashBlade.prefix("slash_arts"));

    public enum ArtsType {
        Fail, Success, Jackpot, Super
    }

    private final Function<LivingEntity, ResourceLocation> comboState;
    private Function<LivingEntity, ResourceLocation> comboStateJust;
    private Function<LivingEntity, ResourceLocation> comboStateSuper;

    public SlashArts(Function<LivingEntity, ResourceLocation> state) {
        this.comboState = state;
        this.comboStateJust = state;
        this.comboStateSuper = state;
    }

    public void setComboStateJust(Function<LivingEntity, ResourceLocation> state) {
        this.comboStateJust = state;
    }

    public void setComboStateSuper(Function<LivingEntity, ResourceLocation> state) {
        this.comboStateSuper = state;
    }

    /** The combo state id the art starts. */
    public ResourceLocation doArts(ArtsType type, LivingEntity user) {
        return switch (type) {
            case Jackpot -> comboStateJust.apply(user);
            case Super -> comboStateSuper.apply(user);
            default -> comboState.apply(user);
        };
    }
}
