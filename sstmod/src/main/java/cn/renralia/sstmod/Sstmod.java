/*
 * Mod entry point. The constructor attaches four deferred registers to the mod event bus. It then
 * creates the EmptyItemTagFixer, keeps it in a static field and registers it on the Forge bus.
 * Finally it adds a listener that registers SstCommand with each dispatcher that
 * RegisterCommandsEvent offers. prefix builds ids in the sstmod namespace, which SoundAbout uses
 * for its sound.
 */
package cn.renralia.sstmod;

import cn.renralia.sstmod.commands.SstCommand;
import cn.renralia.sstmod.enitity.STEntityRegistry;
import cn.renralia.sstmod.specialattack.ComboStateRegistry;
import cn.renralia.sstmod.specialattack.STSARegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod(Sstmod.MODID)
public class Sstmod {
    public static final String MODID = "sstmod";

    /**
     * Set once by the constructor; getEmptyItemTagFixer returns null until then.
     */
    private static EmptyItemTagFixer emptyItemTagFixer;

    public Sstmod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ComboStateRegistry.COMBO_STATE.register(modBus);
        STSARegister.SLASH_ARTS.register(modBus);
        SoundAbout.SOUNDS.register(modBus);
        STEntityRegistry.ENTITY_TYPES.register(modBus);

        emptyItemTagFixer = new EmptyItemTagFixer();
        MinecraftForge.EVENT_BUS.register(emptyItemTagFixer);
        // Runs on every RegisterCommandsEvent, handing SstCommand the event's dispatcher.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class,
                event -> SstCommand.register(event.getDispatcher()));
    }

    public static ResourceLocation prefix(String path) {
        return new ResourceLocation(MODID, path);
    }

    /** The fixer made at start; null before. */
    public static EmptyItemTagFixer getEmptyItemTagFixer() {
        return emptyItemTagFixer;
    }

    public static final class SoundAbout {
        public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
        /**
         * The supplier runs only when sound events register, creating an event with id
         * sstmod:sakura.
         */
        public static final RegistryObject<SoundEvent> SAKURA = SOUNDS.register("sakura", () -> SoundEvent.m_262824_(prefix("sakura")));

        private SoundAbout() {
        }
    }
}
