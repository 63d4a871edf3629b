// Stand-in for Minecraft's menu click types.
package net.minecraft.world.inventory;

public enum ClickType {
    /**
     * Only two of Minecraft's click types are present.
     */
    PICKUP, QUICK_CRAFT
}
