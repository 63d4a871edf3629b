package cn.renralia.sstmod.enitity;

import mods.flammpfeil.slashblade.entity.Projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The sakura art's circle: its hits take the affinity bonus snapshot made when it was cast. */
public class FazhenEntity extends SpecialAttackEntity {
    private int pso;

    public FazhenEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * A plain setter with no range check, so any int is stored.
     */
    public void setPso(int pso) {
        this.pso = pso;
    }
}
