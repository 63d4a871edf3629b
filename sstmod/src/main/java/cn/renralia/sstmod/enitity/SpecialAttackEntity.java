package cn.renralia.sstmod.enitity;

import mods.flammpfeil.slashblade.entity.IShootable;
import mods.flammpfeil.slashblade.entity.Projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * What the Fazhen and the Drive share: it rides its caster, kept at the offset from it, until it
 * fires, the delay after doFire; then it hurts the living entities within its base size, its owner
 * excepted, as the direct entity of a hit caused by the owner, and is gone.
 */
abstract class SpecialAttackEntity extends Projectile implements IShootable {
    private float speed;
    private boolean isCritical;
    private int color;
    private float roll;
    private float baseSize;
    private boolean particle;
    private double damage;
    private int delay;
    private boolean fire;
    /**
     * Starts at zero, so an entity never given an offset follows the caster's own position.
     */
    private Vec3 offset = new Vec3(0, 0, 0);

    SpecialAttackEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setIsCritical(boolean isCritical) {
        this.isCritical = isCritical;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setBaseSize(float baseSize) {
        this.baseSize = baseSize;
    }

    public void setParticle(boolean particle) {
        this.particle = particle;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setOffset(Vec3 offset) {
        this.offset = offset;
    }

    public void doFire() {
        fire = true;
    }

    @Override
    public Entity getShooter() {
        return m_19749_();
    }

    @Override
    public void tick() {
        Entity caster = m_20202_();
        // Until doFire is called, and then until f_19797_ reaches delay, the entity only follows
        // the caster. It deals no damage in that time.
        if (!fire || f_19797_ < delay) {
            if (caster != null) {
                m_146884_(caster.m_20182_().m_82520_(offset.f_82479_, offset.f_82480_, offset.f_82481_));
            }
            return;
        }
        m_8127_();
        DamageSource source = new DamageSource(this, m_19749_());
        // The box is grown by half the base size on every side. For example, base size 10 adds 5
        // blocks in each direction.
        double reach = baseSize / 2.0D;
        for (LivingEntity living : level.m_45976_(LivingEntity.class, m_20191_().m_82377_(reach, reach, reach))) {
            // The owner is excluded by identity. With no owner, every living entity in range is
            // hit.
            if (living != m_19749_()) {
                living.m_6469_(source, (float) damage);
            }
        }
        // Reached only after the one damage pass, so each entity hurts its targets on a single
        // tick.
        m_146870_();
    }
}
