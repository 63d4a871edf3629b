// Stand-in for Minecraft's world border: a square around the origin.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double size;

    public WorldBorder(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(BlockPos pos) {
        // Centre test; Minecraft passes a block any part of which is inside.
        return Math.abs(pos.m_123341_() + 0.5D) < size / 2 && Math.abs(pos.m_123343_() + 0.5D) < size / 2;
    }
}
