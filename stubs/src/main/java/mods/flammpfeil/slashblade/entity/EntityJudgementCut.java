// Stand-in for SlashBlade's Judgement Cut entity: where a cut lands.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityJudgementCut extends Entity {
    public EntityJudgementCut(Level level) {
        super(level);
    }
}
