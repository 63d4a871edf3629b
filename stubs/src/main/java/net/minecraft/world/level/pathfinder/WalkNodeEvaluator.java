// Stand-in for Minecraft's walking node evaluator: the neighbours a mob reaches, collisions cached per box.
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;

import java.util.function.Predicate;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.phys.AABB;

public class WalkNodeEvaluator extends NodeEvaluator {
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private final Object2BooleanMap<AABB> collisionCache = new Object2BooleanOpenHashMap<>();

    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        super.prepare(level, mob);
    }

    @Override
    public void done() {
        collisionCache.clear();
        super.done();
    }

    /** getNeighbors: the horizontal neighbours of the node that the mob reaches without collision */
    public int getNeighbors(Node[] neighbours, Node node) {
        int count = 0;
        // Only the four neighbours at the same height are tried; Minecraft's evaluator also steps
        // up, drops down and weighs diagonals and path types.
        for (int[] step : STEPS) {
            Node next = new Node(node.f_77271_ + step[0], node.f_77272_, node.f_77273_ + step[1]);
            if (m_77624_(next)) {
                neighbours[count++] = next;
            }
        }
        return count;
    }

    /** canReachWithoutCollision: the mob's box, moved towards the node in steps of its mean side, meets nothing */
    private boolean m_77624_(Node node) {
        AABB box = mob.m_20191_();
        double dx = node.f_77271_ - mob.m_20185_() + box.m_82362_() / 2.0D;
        double dy = node.f_77272_ - mob.m_20186_() + box.m_82376_() / 2.0D;
        double dz = node.f_77273_ - mob.m_20189_() + box.m_82385_() / 2.0D;
        int steps = Mth.m_14165_(Math.sqrt(dx * dx + dy * dy + dz * dz) / box.m_82309_());
        double scale = 1.0F / (float) steps;
        for (int j = 1; j <= steps; j++) {
            box = box.m_82386_(dx * scale, dy * scale, dz * scale);
            if (hasCollisions(box)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasCollisions(AABB box) {
        Predicate<AABB> collides = key -> !level.noCollision(mob, box);
        return collisionCache.computeIfAbsent(box, collides);
    }
}
