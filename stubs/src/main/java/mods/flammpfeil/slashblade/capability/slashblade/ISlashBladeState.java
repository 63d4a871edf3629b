// Stand-in for SlashBlade's blade state: refine, slash art, locked target, bewitched flag, last action time.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public interface ISlashBladeState {
    int getRefine();

    void setRefine(int refine);

    ResourceLocation getSlashArtsKey();

    void setSlashArtsKey(ResourceLocation key);

    /** The locked target, looked up by id in the level; null when none. */
    Entity getTargetEntity(Level level);

    void setTargetEntityId(Entity target);

    boolean isDefaultBewitched();

    void setDefaultBewitched(boolean bewitched);

    long getLastActionTime();

    void setLastActionTime(long time);
}
