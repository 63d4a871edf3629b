// Stand-in for Minecraft's mutable component: contents and a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style;

    MutableComponent(ComponentContents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(contents, style);
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Replaces the whole style with just this format; the game merges the format into the
        // existing style.
        style = new Style(format);
        return this;
    }
}
