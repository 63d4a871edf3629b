// Stand-in for Minecraft's mob brain: its memories.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    /** setMemory: null erases */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        m_21886_(type, Optional.ofNullable(value));
    }

    /** setMemory: empty erases */
    public <U> void m_21886_(MemoryModuleType<U> type, Optional<? extends U> value) {
        if (value.isPresent()) {
            memories.put(type, value);
        } else {
            memories.remove(type);
        }
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // Empty for any unknown type; the game throws for a type not registered with the brain.
        return (Optional<U>) memories.getOrDefault(type, Optional.empty());
    }
}
