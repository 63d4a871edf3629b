// Stand-in for Minecraft's numeric NBT tags (byte 1, int 3, long 4, double 6).
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    final Number value;

    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }
}
