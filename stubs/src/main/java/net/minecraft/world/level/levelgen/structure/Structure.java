// Stand-in for Minecraft's structure type, passed to Explorer's Compass results.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
