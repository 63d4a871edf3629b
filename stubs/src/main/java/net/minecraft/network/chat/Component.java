// Stand-in for Minecraft's chat component.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** getStyle */
    Style m_7383_();

    /** copy */
    MutableComponent m_6881_();

    /** A literal's text, else a translatable's key. */
    default String getString() {
        // Gives a translatable's bare key; the game fills in the language's text and the
        // arguments.
        return m_214077_() instanceof TranslatableContents translatable ? translatable.m_237508_() : ((LiteralContents) m_214077_()).text();
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text), new Style(null));
    }

    /** translatable */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), new Style(null));
    }
}
