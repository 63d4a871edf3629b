// Stand-in for SlashBlade's Judgement Cut: on the locked target within 5.0 blocks, else 7.0 ahead (+x here);
// the super form cuts each living entity within 48.0 across and 32.0 up or down.
package mods.flammpfeil.slashblade.slasharts;

import java.util.List;

import mods.flammpfeil.slashblade.entity.EntityJudgementCut;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class JudgementCut {
    public static EntityJudgementCut doJudgementCut(LivingEntity user) {
        Level level = user.m_9236_();
        Entity target = user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                .map(state -> state.getTargetEntity(level)).orElse(null);
        double targetRange = 5.0;
        double reach = 7.0;
        EntityJudgementCut cut = new EntityJudgementCut(level);
        if (target != null && user.m_20280_(target) <= targetRange * targetRange) {
            cut.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        } else {
            cut.m_6034_(user.m_20185_() + reach, user.m_20186_(), user.m_20189_());
        }
        level.m_7967_(cut);
        return cut;
    }

    /** Cut targets are added to exclude so a later cut skips them. */
    public static void doJudgementCutSuper(LivingEntity owner, List<Entity> exclude) {
        double across = 48.0;
        double vertical = 32.0;
        for (LivingEntity target : owner.m_9236_().m_45976_(LivingEntity.class,
                owner.m_20191_().m_82377_(across, vertical, across))) {
            if (target != owner && !exclude.contains(target)) {
                EntityJudgementCut cut = new EntityJudgementCut(owner.m_9236_());
                cut.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                owner.m_9236_().m_7967_(cut);
                exclude.add(target);
            }
        }
    }
}
