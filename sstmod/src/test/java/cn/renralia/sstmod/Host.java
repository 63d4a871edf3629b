/*
 * Gives the tests one shared world. The static block loads the mods for the client dist once, then
 * builds a single server and its overworld level. The helpers create players, blades and mobs
 * there, put a stack in the player's slot, type commands and advance server ticks. All of it is
 * static, so registered players, added mobs and elapsed ticks are shared by every test class that
 * imports Host.
 */
package cn.renralia.sstmod;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.HostLoader;

/** Mods loaded as on an integrated server (client subscribers too); one server and level. */
final class Host {
    static final MinecraftServer SERVER;
    static final ServerLevel LEVEL;
    /**
     * Every blade stack is built on this one item; ItemFixesTest also builds its recipe on it.
     */
    static final ItemSlashBlade BLADE = new ItemSlashBlade();

    static {
        // Runs in class initialisation, so the mods are loaded before any server, level or stack
        // exists.
        HostLoader.load(Dist.CLIENT);
        SERVER = new MinecraftServer();
        LEVEL = new ServerLevel(SERVER, ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld")));
    }

    private Host() {
    }

    static ServerPlayer player() {
        // The player is created in LEVEL and then registered with the server through
        // m_6846_().m_11261_; ItemFixesTest does these two steps by hand to put a gap between
        // them.
        ServerPlayer player = new ServerPlayer(LEVEL);
        SERVER.m_6846_().m_11261_(player);
        return player;
    }

    static void hold(ServerPlayer player, ItemStack stack) {
        // Writes into the inventory at index f_35977_; passing ItemStack.EMPTY clears that slot.
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, stack);
    }

    static ItemStack blade(boolean bewitched) {
        ItemStack stack = new ItemStack(BLADE);
        // Bewitched decides, among other things, whether /sst setAffinity accepts the blade.
        state(stack).setDefaultBewitched(bewitched);
        return stack;
    }

    static ISlashBladeState state(ItemStack stack) {
        // Gives null for a stack without the blade-state capability, such as a plain Item stack.
        return stack.getCapability(ItemSlashBlade.BLADESTATE).orElse(null);
    }

    static Zombie mob(String typeId, double x) {
        // Any type id becomes a Zombie with a 0.6 by 1.95 box, so tests can stand in a mod's mob
        // by its id alone; it gets m_6034_(x, 0, 0) and is added to LEVEL.
        Zombie mob = new EntityType<Zombie>(Zombie::new, typeId, 0.6F, 1.95F).create(LEVEL);
        mob.m_6034_(x, 0, 0);
        LEVEL.m_7967_(mob);
        return mob;
    }

    /** Types the line as the player with the given op level; returns what the player was sent. */
    static List<Component> run(ServerPlayer player, int opLevel, String line) {
        List<Component> sent = new ArrayList<>();
        // sent::add gathers each message the command sends back, including syntax errors, in the
        // order they were sent.
        SERVER.m_129892_().m_230957_(new CommandSourceStack(sent::add, player, opLevel), line);
        return sent;
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tickServer();
        }
    }
}
