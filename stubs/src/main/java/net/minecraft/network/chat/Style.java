// Stand-in for Minecraft's text style (its colour).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    private final ChatFormatting color;

    Style(ChatFormatting color) {
        this.color = color;
    }

    /** getColor */
    public ChatFormatting m_131135_() {
        return color;
    }
}
