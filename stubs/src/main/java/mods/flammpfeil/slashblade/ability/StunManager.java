// Stand-in for SlashBlade's stun: a mob stays stunned until the game time kept in its persistent data.
package mods.flammpfeil.slashblade.ability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class StunManager {
    public static final String STUN_UNTIL = "slashblade:stun_until";
    private static final long DEFAULT_STUN_TICKS = 10L;

    /** As a combo hit effect. */
    public static void setStun(LivingEntity target, LivingEntity attacker) {
        setStun(target, DEFAULT_STUN_TICKS);
    }

    public static void setStun(LivingEntity target, long duration) {
        if (target instanceof Mob && !target.m_9236_().m_5776_()) {
            target.getPersistentData().m_128356_(STUN_UNTIL, target.m_9236_().m_46467_() + duration);
        }
    }
}
