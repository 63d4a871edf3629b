// Stand-in for Minecraft's entity: a level, a position, an id and a tick.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    protected Level level;
    protected double x;
    protected double y;
    protected double z;

    private final EntityType<?> type;
    private boolean removed;

    protected Entity(Level level) {
        this(null, level);
    }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard */
    public void m_146870_() {
        removed = true;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** getEyeY */
    public double m_20188_() {
        // A player gets 1.8 × 0.85 = 1.53 above its feet here, where the game uses 1.62.
        return y + 0.85D * (type == null ? 1.8F : type.height);
    }

    /** getBoundingBox: the type's size at the position */
    public AABB m_20191_() {
        double half = (type == null ? 0.6F : type.width) / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + (type == null ? 1.8F : type.height), z + half);
    }

    /** collide: the movement, its fall stopped where the box meets the ground at y = 0 */
    public Vec3 m_20272_(Vec3 movement) {
        AABB box = m_20191_();
        return new Vec3(movement.f_82479_, Math.max(movement.f_82480_, -box.f_82289_), movement.f_82481_);
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** closerThan */
    public boolean m_19950_(Entity other, double distance) {
        return m_20280_(other) < distance * distance;
    }

    private CompoundTag persistentData;
    private boolean onGround;
    private boolean invisible;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;

    /** Forge: the entity's data kept for mods */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** setPos */
    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** playSound: the stand-in has no listener to play it to */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private Entity vehicle;
    /** tickCount */
    public int f_19797_;

    /** startRiding */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // Always returns true and only stores the vehicle; the game returns false for some mounts,
        // such as the vehicle already ridden, and adds this entity to the vehicle's passengers.
        this.vehicle = vehicle;
        return true;
    }

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** stopRiding */
    public void m_8127_() {
        vehicle = null;
    }

    /**
     * Empty here, where the game's base tick handles fire, air and portal state.
     */
    public void tick() {
    }
}
