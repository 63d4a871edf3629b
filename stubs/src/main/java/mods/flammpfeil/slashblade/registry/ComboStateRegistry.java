// Stand-in for SlashBlade's combo-state registry: the Judgement Cut states God Slash starts.
package mods.flammpfeil.slashblade.registry;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ComboStateRegistry {
    public static final DeferredRegister<ComboState> COMBO_STATE = DeferredRegister.create(ComboState.REGISTRY_KEY, SlashBlade.MODID);

    public static final RegistryObject<ComboState> JUDGEMENT_CUT = COMBO_STATE.register("judgement_cut", ComboState.Builder.newInstance()::build);
    public static final RegistryObject<ComboState> JUDGEMENT_CUT_SLASH_AIR = COMBO_STATE.register("judgement_cut_slash_air", ComboState.Builder.newInstance()::build);
    public static final RegistryObject<ComboState> JUDGEMENT_CUT_SLASH_JUST = COMBO_STATE.register("judgement_cut_slash_just", ComboState.Builder.newInstance()::build);
    public static final RegistryObject<ComboState> JUDGEMENT_CUT_END = COMBO_STATE.register("judgement_cut_end", ComboState.Builder.newInstance()::build);
}
