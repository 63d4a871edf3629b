/*
 * Strips empty NBT tags from the item stacks a player holds, on the server side. Container open
 * and close, item pickup and login only queue the player's UUID in a static pending set. At the
 * end of each server tick those UUIDs move into a per-instance set with a one-tick delay, and each
 * player is cleaned when the delay runs out. A separate continuous set cleans a player on every
 * tick for a fixed number of ticks. Logout and server stop clear the player, or everyone, from all
 * three sets.
 */
package cn.renralia.sstmod;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Removes empty item tags from player inventories, carried stacks and open menus.
 */
public final class EmptyItemTagFixer {
    
    /**
     * Static so that the static schedule method can queue players without an instance;
     * onServerTick empties it into scheduledPlayers.
     */
    private static final Set<UUID> PENDING_PLAYERS = new HashSet<>();
    /**
     * With 1, a player queued on tick N has the delay counted down to 0 on that same tick and is
     * cleaned on tick N+1.
     */
    private static final int CLEANUP_DELAY_TICKS = 1;
    /**
     * A continuous cleanup cleans the player on 10 ticks in a row and is then dropped.
     */
    private static final int CONTINUOUS_CLEANUP_TICKS = 10;
    private final Set<ScheduledPlayer> scheduledPlayers = new HashSet<>();
    private final Set<ScheduledPlayer> continuousPlayers = new HashSet<>();
    
    /**
     * Players that are not ServerPlayer are ignored. Repeated calls in one tick collapse into one
     * UUID.
     */
    public static void schedule(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            PENDING_PLAYERS.add(serverPlayer.m_20148_());
        }
    }

    public static void sanitizeNow(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            sanitizePlayer(serverPlayer);
        }
    }

    public void scheduleContinuous(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Entries compare by UUID only, so this removes any existing entry whatever its count.
            // Without it, add would keep the old entry and its partly used count instead of
            // restarting at 10.
            this.continuousPlayers.remove(new ScheduledPlayer(serverPlayer.m_20148_(), 0));
            this.continuousPlayers.add(new ScheduledPlayer(serverPlayer.m_20148_(), CONTINUOUS_CLEANUP_TICKS));
        }
    }
    
    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        schedule(event.getEntity());
    }
    
    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        schedule(event.getEntity());
    }
    
    @SubscribeEvent
    public void onItemPickup(EntityItemPickupEvent event) {
        ItemEntity itemEntity = event.getItem();
        // The ground stack is cleaned before it reaches the inventory, and the player is still
        // queued for a full pass a tick later.
        sanitizeStack(itemEntity.m_32055_());
        schedule(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        schedule(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        PENDING_PLAYERS.remove(playerId);
        this.scheduledPlayers.removeIf(player -> player.uuid.equals(playerId));
        this.continuousPlayers.removeIf(player -> player.uuid.equals(playerId));
    }
    
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!PENDING_PLAYERS.isEmpty()) {
            for (UUID uuid : PENDING_PLAYERS) {
                // If the player is already in scheduledPlayers, add does nothing and the existing
                // entry keeps its current delay.
                this.scheduledPlayers.add(new ScheduledPlayer(uuid, CLEANUP_DELAY_TICKS));
            }
            PENDING_PLAYERS.clear();
        }

        runContinuousCleanups(event);

        if (this.scheduledPlayers.isEmpty()) {
            return;
        }
        
        Iterator<ScheduledPlayer> iterator = this.scheduledPlayers.iterator();
        while (iterator.hasNext()) {
            ScheduledPlayer scheduledPlayer = iterator.next();
            // Entries are counted down in place. Changing delayTicks inside the set is allowed
            // because hashCode depends only on the UUID.
            if (scheduledPlayer.delayTicks > 0) {
                scheduledPlayer.delayTicks--;
            } else {
                // If the lookup finds no player, nothing is cleaned, but the entry is still
                // removed.
                ServerPlayer player = event.getServer().m_6846_().m_11259_(scheduledPlayer.uuid);
                if (player != null) {
                    sanitizePlayer(player);
                }
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        PENDING_PLAYERS.clear();
        this.scheduledPlayers.clear();
        this.continuousPlayers.clear();
    }

    private void runContinuousCleanups(TickEvent.ServerTickEvent event) {
        if (this.continuousPlayers.isEmpty()) {
            return;
        }

        Iterator<ScheduledPlayer> iterator = this.continuousPlayers.iterator();
        while (iterator.hasNext()) {
            ScheduledPlayer scheduledPlayer = iterator.next();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(scheduledPlayer.uuid);
            if (player != null) {
                sanitizePlayer(player);
            }

            // Example with a fresh count of 10: each tick cleans and decrements, 10→9 … 1→0, so
            // the tenth pass removes the entry. A missing player is removed at once.
            scheduledPlayer.delayTicks--;
            if (scheduledPlayer.delayTicks <= 0 || player == null) {
                iterator.remove();
            }
        }
    }
    
    /**
     * Cleans the three stack lists of the inventory, the menu's m_142621_ stack and every slot of
     * the open menu, then broadcasts both menus.
     */
    private static void sanitizePlayer(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        for (ItemStack stack : inventory.f_35974_) {
            sanitizeStack(stack);
        }
        for (ItemStack stack : inventory.f_35975_) {
            sanitizeStack(stack);
        }
        for (ItemStack stack : inventory.f_35976_) {
            sanitizeStack(stack);
        }

        AbstractContainerMenu menu = player.f_36096_;
        sanitizeStack(menu.m_142621_());
        for (Slot slot : menu.f_38839_) {
            ItemStack stack = slot.m_7993_();
            if (sanitizeStack(stack)) {
                // Mark only this slot as changed.
                slot.m_6654_();
            }
        }
        // Push the changes of the open menu and the inventory menu to the client.
        menu.m_38946_();
        player.f_36095_.m_38946_();
    }

    /**
     * Returns true only when it removed a tag; sanitizePlayer uses this to decide which slots to
     * mark. Empty stacks are left untouched.
     */
    private static boolean sanitizeStack(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        // A null tag leaves nothing to remove. Only a tag that is present but empty is set to
        // null.
        if (tag != null && tag.m_128456_()) {
            stack.m_41751_(null);
            return true;
        }
        return false;
    }

    /**
     * Pairs a UUID with a mutable tick counter. Equality and hashing use only the UUID, so each
     * set holds at most one entry per player, and a probe with any count finds that entry.
     */
    private static final class ScheduledPlayer {
        private final UUID uuid;
        private int delayTicks;

        private ScheduledPlayer(UUID uuid, int delayTicks) {
            this.uuid = uuid;
            this.delayTicks = delayTicks;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ScheduledPlayer other && this.uuid.equals(other.uuid);
        }

        @Override
        public int hashCode() {
            return this.uuid.hashCode();
        }
    }
}
