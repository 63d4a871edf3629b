// Stand-in for Minecraft's block helpers: the rectangle a portal search finds.
package net.minecraft;

import net.minecraft.core.BlockPos;

public class BlockUtil {
    public static class FoundRectangle {
        public final BlockPos minCorner;

        public FoundRectangle(BlockPos minCorner) {
            this.minCorner = minCorner;
        }
    }
}
