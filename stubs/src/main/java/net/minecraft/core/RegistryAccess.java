// Stand-in for Minecraft's registry access, passed to recipe assembly.
package net.minecraft.core;

public interface RegistryAccess {
}
