/*
 * Runs the SAKURA and SNWC combo states for a player holding a bewitched blade at 15% affinity,
 * with a zombie 3 blocks ahead as the target. It then checks the entities they spawn and the
 * damage those deal. A lowest-priority LivingDamageEvent listener records, for each hit, whether
 * the target was hit, the direct source's class, the amount and whether the player is the credited
 * source.
 */
package cn.renralia.sstmod;

import static cn.renralia.sstmod.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.renralia.sstmod.enitity.DrivePROEntity;
import cn.renralia.sstmod.enitity.FazhenEntity;
import cn.renralia.sstmod.slashblade.BladeAffinity;
import cn.renralia.sstmod.specialattack.ComboStateRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

class SpecialAttackEntitiesTest {
    /**
     * Reaches 10,000 blocks each way, wide enough to count every entity these arts spawn in LEVEL.
     */
    private static final AABB EVERYWHERE = new AABB(-1e4, -1e4, -1e4, 1e4, 1e4, 1e4);

    @Test
    void sakuraAndOneredArts() {
        ServerPlayer player = player();
        player.m_6034_(-1000, 0, 0);
        Entity target = mob("minecraft:zombie", -997);
        ItemStack blade = blade(true);
        BladeAffinity.setPercent(blade, player.m_20148_(), 15);
        hold(player, blade);
        state(blade).setTargetEntityId(target);
        state(blade).setLastActionTime(LEVEL.m_46467_() - 1);
        List<String> hits = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class, event -> hits.add(
                (event.getEntity() == target) + " " + event.getSource().m_7640_().getClass().getSimpleName()
                        + " " + event.getAmount() + " " + (event.getSource().m_7639_() == player)));

        // SAKURA spawns exactly one fazhen, at y 2 or above and not short of the target's x. It
        // carries a 40.0 damage-bonus snapshot, and its m_20202_ is the player.
        ComboStateRegistry.SAKURA.get().tickAction(player);
        List<FazhenEntity> fazhen = LEVEL.m_45976_(FazhenEntity.class, EVERYWHERE);
        assertEquals(1, fazhen.size());
        assertTrue(fazhen.get(0).m_20186_() >= 2 && fazhen.get(0).m_20185_() >= -997);
        assertEquals(40.0, BladeAffinity.getDamageBonusSnapshot(fazhen.get(0)).getAsDouble(), 1e-9);
        assertSame(player, fazhen.get(0).m_20202_());
        assertEquals("sstmod:fazhen", EntityType.m_20613_(fazhen.get(0).m_6095_()).toString());

        // SNWC spawns 35 drives at once; the first tick leaves 33 and each later tick removes one,
        // so none remain after 34 ticks, and by then the fazhen is gone too.
        ComboStateRegistry.SNWC.get().tickAction(player);
        List<DrivePROEntity> drives = LEVEL.m_45976_(DrivePROEntity.class, EVERYWHERE);
        assertEquals(35, drives.size());
        assertEquals("sstmod:drive_pro", EntityType.m_20613_(drives.get(0).m_6095_()).toString());
        for (int tick = 1; tick <= 34; tick++) {
            tick(1);
            assertEquals(34 - tick, LEVEL.m_45976_(DrivePROEntity.class, EVERYWHERE).size());
        }
        assertTrue(LEVEL.m_45976_(FazhenEntity.class, EVERYWHERE).isEmpty());
        // The first hit is the fazhen's 2.8 on the target; every later one is a drive's 49.0 on
        // the target, and all are credited to the player.
        assertEquals("true FazhenEntity 2.8 true", hits.get(0));
        assertTrue(hits.size() > 2);
        assertTrue(hits.stream().skip(1).allMatch("true DrivePROEntity 49.0 true"::equals), hits::toString);
    }
}
