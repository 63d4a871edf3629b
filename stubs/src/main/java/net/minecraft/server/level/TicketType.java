// Stand-in for Minecraft's chunk ticket types.
package net.minecraft.server.level;

public class TicketType<T> {
    /** POST_TELEPORT */
    public static final TicketType<Integer> f_9448_ = new TicketType<>();

    private TicketType() {
    }
}
