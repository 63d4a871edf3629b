// Stand-in for Minecraft's block position.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** asLong: X in the top 26 bits, Z in the next 26, Y in the low 12 */
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | m_123342_() & 0xFFFL;
    }

    /** of */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** closerToCenterThan: the block's centre lies nearer to the point than the distance */
    public boolean m_203195_(Vec3 point, double distance) {
        double dx = m_123341_() + 0.5D - point.f_82479_;
        double dy = m_123342_() + 0.5D - point.f_82480_;
        double dz = m_123343_() + 0.5D - point.f_82481_;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }
    }
}
