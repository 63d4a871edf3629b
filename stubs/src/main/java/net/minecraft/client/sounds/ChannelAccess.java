// Stand-in for Minecraft's sound channel access and its channel handles.
package net.minecraft.client.sounds;

public class ChannelAccess {
    public static class ChannelHandle {
    }
}
