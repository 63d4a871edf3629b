// Stand-in for Forge's registration event: posted on each mod bus once per registry.
package net.minecraftforge.registries;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    /** The registries some DeferredRegister is attached for, in attach order; the loader fires each. */
    public static final Set<ResourceKey<? extends Registry<?>>> REGISTRIES = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }
}
