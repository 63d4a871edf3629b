// Stand-in for Minecraft's compound NBT tag: named tags; getters answer 0/empty for a missing or mistyped key.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> f_128329_;

    public CompoundTag() {
        this.f_128329_ = new HashMap<>();
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.f_128329_ = tags;
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    /** copy: compounds deeply, the immutable tags shared */
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new HashMap<>();
        f_128329_.forEach((key, tag) -> copy.put(key, tag instanceof CompoundTag compound ? compound.m_6426_() : tag));
        return new CompoundTag(copy);
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return f_128329_.put(key, value);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        f_128329_.put(key, new NumericTag(1, (byte) (value ? 1 : 0)));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        f_128329_.put(key, new NumericTag(3, value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        f_128329_.put(key, new NumericTag(4, value));
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        f_128329_.put(key, new NumericTag(6, value));
    }

    /** contains(key, type): type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag tag = f_128329_.get(key);
        return tag != null && (tag.m_7060_() == type || type == 99 && tag instanceof NumericTag);
    }

    private Number number(String key) {
        return f_128329_.get(key) instanceof NumericTag numeric ? numeric.value : 0;
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** getInt */
    public int m_128451_(String key) {
        // Number.intValue truncates toward zero, so a stored double of -1.5 reads as -1 here and
        // likewise in getLong, while the game's DoubleTag floors it to -2.
        return number(key).intValue();
    }

    /** getLong */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getCompound: a new, unattached tag when absent */
    public CompoundTag m_128469_(String key) {
        return f_128329_.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** remove */
    public void m_128473_(String key) {
        f_128329_.remove(key);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return f_128329_.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return f_128329_.isEmpty();
    }
}
