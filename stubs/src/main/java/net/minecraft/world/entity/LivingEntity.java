// Stand-in for Minecraft's living entity.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Brain<?> brain = new Brain<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** hurt: Forge's LivingDamageEvent may change or cancel the damage (the stand-in keeps no health) */
    public boolean m_6469_(DamageSource source, float amount) {
        return !MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(this, source, amount));
    }

    /** getMainHandItem: none unless the entity holds something */
    public ItemStack m_21205_() {
        return ItemStack.EMPTY;
    }

    /** getBrain */
    public Brain<?> m_6274_() {
        return brain;
    }
}
