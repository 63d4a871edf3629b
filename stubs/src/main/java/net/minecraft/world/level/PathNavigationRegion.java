// Stand-in for Minecraft's path-finding view of a level: its solid full blocks.
package net.minecraft.world.level;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class PathNavigationRegion {
    private final Set<BlockPos> solidBlocks;

    public PathNavigationRegion(Set<BlockPos> solidBlocks) {
        this.solidBlocks = solidBlocks;
    }

    /** noCollision: no solid block meets the box */
    public boolean noCollision(Entity entity, AABB box) {
        // Ignores entities and the world border, which Minecraft also checks.
        for (BlockPos pos : solidBlocks) {
            int x = pos.m_123341_();
            int y = pos.m_123342_();
            int z = pos.m_123343_();
            if (box.m_82381_(new AABB(x, y, z, x + 1, y + 1, z + 1))) {
                return false;
            }
        }
        return true;
    }
}
