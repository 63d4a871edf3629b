// Stand-in for Touhou Little Maid's broom: an entity that collides with its physical box.
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class EntityBroom extends Entity {
    public boolean inPhysicalCheck;

    public EntityBroom(Level level) {
        super(level);
    }

    /** Its solid body, centred on its position (its bounding box stands on it). */
    public AABB getPhysicalBoundingBox() {
        return new AABB(x - 0.5, y - 0.5, z - 0.5, x + 0.5, y + 0.5, z + 0.5);
    }
}
