// Stand-in for Minecraft's chat message and its wrapped lines.
package net.minecraft.client;

public class GuiMessage {
    public static class Line {
    }
}
