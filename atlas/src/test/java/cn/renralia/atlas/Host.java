/*
 * Shared host for the atlas tests. Its static setup points the host config directory at a
 * per-process temporary folder and loads the mods once. Its helpers build uniquely keyed levels,
 * place players and zombies at height 64, write or remove the TOML config and reload it, and step
 * server ticks or drain task lists.
 */
package cn.renralia.atlas;

import cn.renralia.atlas.cache.*;
import java.io.*;
import java.nio.file.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.*;
import net.minecraftforge.api.distmarker.*;
import net.minecraftforge.fml.loading.*;

/** Starts the host once per JVM as the game does; levels with players and mobs. */
final class Host {
    /**
     * Static initialisers run in textual order, so this reads Config before the static block below
     * loads the mods.
     */
    static final boolean UNSET_BEFORE_LOAD = !Config.enableEntityQuerySnapshots && Config.teleportMaxSearchWarmupChunks == 0;
    /**
     * Keyed by process id so test JVMs running at the same time never share a config folder.
     */
    private static final Path CONFIG = Path.of(System.getProperty("java.io.tmpdir"), "atlas-" + ProcessHandle.current().pid());
    private static int levels;

    static {
        System.setProperty("host.configDir", CONFIG.toString());
        HostLoader.load(Dist.CLIENT);
    }

    /**
     * Calling this only guarantees that the static setup above has run.
     */
    static void start() {
    }

    /** null deletes the file */
    static void config(String toml) throws IOException {
        Path file = CONFIG.resolve("atlas-common.toml");
        if (toml == null) {
            // Deletes the file, then the folder; either call throws if its target is missing or
            // the folder still holds other files.
            Files.delete(file);
            Files.delete(CONFIG);
        } else {
            // Resolving the absolute file path against the created folder yields that same path,
            // and the write replaces any earlier content.
            Files.writeString(Files.createDirectories(CONFIG).resolve(file), toml);
        }
        // Config values change only after this reload.
        HostLoader.reloadConfigs();
    }

    static ServerLevel level() {
        // The counter gives each level its own dimension key (l1, l2 and so on), so snapshots and
        // warmups from one test never match another's.
        return new ServerLevel(new MinecraftServer(), ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("test", "l" + ++levels)));
    }

    static ServerPlayer player(ServerLevel level, double x, double z) {
        return add(level, new ServerPlayer(level), x, z);
    }

    static Zombie zombie(ServerLevel level, double x, double z) {
        return add(level, EntityType.ZOMBIE.create(level), x, z);
    }

    private static <T extends Entity> T add(ServerLevel level, T entity, double x, double z) {
        entity.m_6034_(x, 64, z);
        level.m_7967_(entity);
        return entity;
    }

    static EntityQuerySnapshot snapshot(ServerLevel level) {
        return EntityQuerySnapshots.get(level.m_46472_()).orElseThrow();
    }

    static void drain(java.util.List<Runnable> tasks) {
        while (!tasks.isEmpty()) {
            // Removes from the front, so tasks appended while draining also run, in FIFO order.
            tasks.remove(0).run();
        }
    }

    static void ticks(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.m_7654_().tickServer();
        }
    }
}
