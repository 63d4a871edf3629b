// Stand-in for Minecraft's node evaluator: the region and the mob of the path being found.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion level;
    protected Mob mob;

    public void prepare(PathNavigationRegion level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    public void done() {
        this.level = null;
        this.mob = null;
    }
}
