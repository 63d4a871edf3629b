/*
 * Registers three sstmod slash arts. sakura and onered wrap plain SlashArts that always return the
 * SAKURA and SNWC combo state ids, while god_slash uses GodSlashArts.
 */
package cn.renralia.sstmod.specialattack;

import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class STSARegister {
    public static final DeferredRegister<SlashArts> SLASH_ARTS = DeferredRegister.create(SlashArts.REGISTRY_KEY, "sstmod");
    public static final RegistryObject<SlashArts> SAKURA = SLASH_ARTS.register("sakura", () -> new SlashArts(entity -> ComboStateRegistry.SAKURA.getId()));
    public static final RegistryObject<SlashArts> GOD_SLASH = SLASH_ARTS.register("god_slash", GodSlashArts::new);
    public static final RegistryObject<SlashArts> ONERED = SLASH_ARTS.register("onered", () -> new SlashArts(entity -> ComboStateRegistry.SNWC.getId()));
}
