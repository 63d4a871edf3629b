// Stand-in for SlashBlade's fall handling during combos.
package mods.flammpfeil.slashblade.event;

import net.minecraft.world.entity.LivingEntity;

public final class FallHandler {
    /** Cancels the fall distance gathered while the combo runs. */
    public static void fallDecrease(LivingEntity user) {
        user.f_19789_ = 0.0F;
    }
}
