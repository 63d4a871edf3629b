// Stand-in for SlashBlade's blade state held by each blade stack.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SlashBladeState implements ISlashBladeState {
    private int refine;
    private ResourceLocation slashArtsKey;
    private int targetEntityId = -1;
    private boolean defaultBewitched;
    private long lastActionTime;

    @Override
    public int getRefine() {
        return refine;
    }

    @Override
    public void setRefine(int refine) {
        this.refine = refine;
    }

    @Override
    public ResourceLocation getSlashArtsKey() {
        return slashArtsKey;
    }

    @Override
    public void setSlashArtsKey(ResourceLocation key) {
        this.slashArtsKey = key;
    }

    @Override
    public Entity getTargetEntity(Level level) {
        return targetEntityId < 0 ? null : level.m_6815_(targetEntityId);
    }

    @Override
    public void setTargetEntityId(Entity target) {
        this.targetEntityId = target == null ? -1 : target.m_19879_();
    }

    @Override
    public boolean isDefaultBewitched() {
        return defaultBewitched;
    }

    @Override
    public void setDefaultBewitched(boolean bewitched) {
        this.defaultBewitched = bewitched;
    }

    @Override
    public long getLastActionTime() {
        return lastActionTime;
    }

    @Override
    public void setLastActionTime(long time) {
        this.lastActionTime = time;
    }
}
