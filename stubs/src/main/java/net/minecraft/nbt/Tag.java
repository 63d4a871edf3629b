// Stand-in for Minecraft's NBT tag: a value with a type id.
package net.minecraft.nbt;

public interface Tag {
    /** getId */
    byte m_7060_();
}
