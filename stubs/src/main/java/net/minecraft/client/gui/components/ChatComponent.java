// Stand-in for Minecraft's chat window: the sent-message history, the messages and their lines.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;

public class ChatComponent {
    /** recentChat */
    private final List<String> f_93759_ = new ArrayList<>();
    /** allMessages */
    private final List<GuiMessage> f_93760_ = new ArrayList<>();
    /** trimmedMessages */
    private final List<GuiMessage.Line> f_93761_ = new ArrayList<>();
}
