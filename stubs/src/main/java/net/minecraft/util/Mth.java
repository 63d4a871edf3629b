// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** ceil */
    public static int m_14165_(double value) {
        int truncated = (int) value;
        return value > truncated ? truncated + 1 : truncated;
    }
}
