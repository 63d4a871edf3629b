/*
 * A SlashArts whose combo states are SlashBlade's judgement cut states: the first is chosen by the
 * user's m_20096_ result, and the just and super states are fixed. It also exposes tuning
 * constants and a check of whether an entity's main-hand blade uses the god_slash art.
 * tryApplyStun stuns a living PathfinderMob and stores a per-target cooldown in persistent data.
 * While StunManager.setStun runs, a thread-local flag is raised that isApplyingStun reports.
 */
package cn.renralia.sstmod.specialattack;

import cn.renralia.sstmod.Sstmod;
import cn.renralia.sstmod.enitity.STEntityRegistry;

import mods.flammpfeil.slashblade.ability.StunManager;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public final class GodSlashArts extends SlashArts {
    /**
     * The color, size and radius constants are only declared here; JudgementCutMixin uses the
     * distances.
     */
    public static final int EFFECT_COLOR = 0x0B3D2E;
    public static final double DAMAGE_MULTIPLIER = 30.0D;
    public static final float VISUAL_SCALE = 8.7F;
    public static final double ATTACK_RADIUS = 12.0D;
    public static final double BURST_RADIUS = 12.0D;
    public static final int LIFETIME_TICKS = 18;
    public static final double TARGET_DISTANCE = 32.0D;
    public static final double BLOCK_DISTANCE = 48.0D;
    public static final double SUPER_SEARCH_RADIUS = 144.0D;
    public static final double SUPER_REACH_BONUS = 96.0D;

    private static final ResourceLocation GOD_SLASH_ID = Sstmod.prefix("god_slash");
    private static final String STUN_COOLDOWN_TAG = "sstmod:god_slash_stun_cooldown";
    private static final long NORMAL_STUN_TICKS = 100L;
    private static final long IMMORTAL_KING_STUN_TICKS = 30L;
    private static final long STUN_COOLDOWN_TICKS = 160L;
    private static final ThreadLocal<Boolean> APPLYING_STUN = ThreadLocal.withInitial(() -> false);

    public GodSlashArts() {
        // The m_20096_ result picks JUDGEMENT_CUT or JUDGEMENT_CUT_SLASH_AIR each time the art is
        // used.
        super(entity -> entity.m_20096_()
                ? mods.flammpfeil.slashblade.registry.ComboStateRegistry.JUDGEMENT_CUT.getId()
                : mods.flammpfeil.slashblade.registry.ComboStateRegistry.JUDGEMENT_CUT_SLASH_AIR.getId());
        setComboStateJust(entity -> mods.flammpfeil.slashblade.registry.ComboStateRegistry.JUDGEMENT_CUT_SLASH_JUST.getId());
        setComboStateSuper(entity -> mods.flammpfeil.slashblade.registry.ComboStateRegistry.JUDGEMENT_CUT_END.getId());
    }

    public static boolean isUsingGodSlash(LivingEntity entity) {
        // This is false when the capability is absent, and true only when the blade state's slash
        // arts key equals sstmod:god_slash.
        return entity.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> GOD_SLASH_ID.equals(state.getSlashArtsKey()))
                .orElse(false);
    }

    public static void tryApplyStun(LivingEntity target) {
        // The method skips targets whose level passes the m_5776_ check, targets failing m_6084_,
        // and any target that is not a PathfinderMob.
        if (target.m_9236_().m_5776_()
                || !target.m_6084_()
                || !(target instanceof PathfinderMob)) {
            return;
        }

        long gameTime = target.m_9236_().m_46467_();
        CompoundTag persistentData = target.getPersistentData();
        // The tag holds the first game time at which a new stun is allowed; earlier calls do
        // nothing.
        if (gameTime < persistentData.m_128454_(STUN_COOLDOWN_TAG)) {
            return;
        }

        ResourceLocation targetType = EntityType.m_20613_(target.m_6095_());
        // Entities whose type id matches IMMORTAL_KINGS_MIRAGE_LOC get 30 ticks; all others get
        // 100.
        long duration = STEntityRegistry.IMMORTAL_KINGS_MIRAGE_LOC.equals(targetType)
                ? IMMORTAL_KING_STUN_TICKS
                : NORMAL_STUN_TICKS;
        // Marks the stun as coming from here while StunManager runs
        APPLYING_STUN.set(true);
        // finally clears the flag even if setStun throws, so later StunManager calls on this
        // thread are not reported as coming from here.
        try {
            StunManager.setStun(target, duration);
        } finally {
            APPLYING_STUN.remove();
        }
        // Worked example: a stun at game time 1000 blocks new stuns until 1160, which leaves 60
        // ticks after a 100-tick stun, or 130 after a 30-tick one.
        persistentData.m_128356_(STUN_COOLDOWN_TAG, gameTime + STUN_COOLDOWN_TICKS);
    }

    /**
     * Returns true only while the setStun call above is running on the same thread.
     */
    public static boolean isApplyingStun() {
        return APPLYING_STUN.get();
    }
}
