package cn.renralia.sstmod.enitity;

import mods.flammpfeil.slashblade.entity.Projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The onered art's drive: its hits take the affinity bonus of the blade its shooter holds. */
public class DrivePROEntity extends SpecialAttackEntity {
    /**
     * Only passes type and level to SpecialAttackEntity; this class declares nothing else.
     */
    public DrivePROEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }
}
