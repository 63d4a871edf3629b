// Stand-in for Minecraft's attribute map: the instances by attribute, and the dirty ones.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AttributeMap {
    /** attributes */
    private final Map<Attribute, AttributeInstance> f_22139_ = new HashMap<>();
    /** dirtyAttributes */
    private final Set<AttributeInstance> f_22140_ = new HashSet<>();
}
