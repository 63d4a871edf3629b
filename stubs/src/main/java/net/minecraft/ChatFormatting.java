// Stand-in for Minecraft's text formatting codes (the colours used here).
package net.minecraft;

public enum ChatFormatting {
    GRAY, RED, LIGHT_PURPLE, GOLD
}
