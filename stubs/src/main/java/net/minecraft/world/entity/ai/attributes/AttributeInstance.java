// Stand-in for Minecraft's attribute instance.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
