// Stand-in for Minecraft's directions; only the axes are used.
package net.minecraft.core;

public enum Direction {
    ;

    public enum Axis {
        X, Y, Z
    }
}
