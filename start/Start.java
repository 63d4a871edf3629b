// The README's start: does the host's part and no more. The agent (start/run) has applied the
// parts' mixin configs and run the transformation services; this boots the mods through the
// loader's part, puts a player and a few mobs on a level, runs server ticks and prints what each
// part reports.
import cn.renralia.atlas.cache.EntityQuerySnapshots;
import cn.renralia.sstmod.enitity.STEntityRegistry;
import com.github.selraro.config.MemoryConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityBroom;
import com.github.selraro.memory.SelraroCounters;
import java.util.Arrays;
import java.util.stream.Collectors;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.HostLoader;

public class Start {
    public static void main(String[] args) {
        // Mods load before the server and level exist.
        HostLoader.load(Dist.CLIENT);
        System.out.println("mods loaded: " + HostLoader.MODS.keySet());
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld")));
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(0, 64, 0);
        server.m_6846_().m_11261_(player);
        for (int i = 0; i < 3; i++) {
            Zombie zombie = EntityType.ZOMBIE.create(level);
            // Zombies at x 4, 24 and 44, all at y 64 near the player.
            zombie.m_6034_(4 + i * 20, 64, 4);
            level.m_7967_(zombie);
        }

        // atlas: snapshots are built while something reads them.
        EntityQuerySnapshots.requestConsumerWork();
        // Twenty ticks after the request, so snapshots get built. orElseThrow ends the run with an
        // exception if the level has no stats.
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        System.out.println("atlas: " + EntityQuerySnapshots.stats(level.m_46472_()).orElseThrow());

        // sstmod: the player holds a bewitched blade and types /sst commands.
        ItemStack blade = new ItemStack(new ItemSlashBlade());
        // Bewitched only if the stack has a blade state; /sst setAffinity refuses blades that are
        // not bewitched.
        blade.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> state.setDefaultBewitched(true));
        player.m_150109_().m_6836_(0, blade);
        // Op level 2, the level the tests use to see /sst; replies print with the sstmod prefix.
        CommandSourceStack source = new CommandSourceStack(message -> System.out.println("sstmod: [player] " + message.getString()), player, 2);
        // The third command is meant to fail: 150 is above the affinity bound of 100, so 50 stays
        // in place.
        for (String command : new String[] {"/sst setAffinity 50", "/sst setRefine 5", "/sst setAffinity 150"}) {
            server.m_129892_().m_230957_(source, command);
        }
        System.out.println("sstmod entity types: " + EntityType.m_20613_(STEntityRegistry.FAZHEN)
            + ", " + EntityType.m_20613_(STEntityRegistry.DRIVE_PRO));

        // bootstrap: Entity as the transformation service patched it; a broom collides with its
        // physical box, and answers its normal box outside collide.
        EntityBroom broom = new EntityBroom(level);
        broom.m_6034_(0, 2, 0);
        System.out.println("bootstrap: broom falling 5 from y=2 moves " + broom.m_20272_(new Vec3(0, -5, 0)).f_82480_
            + " (physical box), box minY outside collide " + broom.m_20191_().f_82289_);

        // selraro: its switches from the config, and its counters after some work.
        new ResourceLocation("selraro:start").toString();
        new ResourceLocation("selraro:start").toString();
        new CompoundTag().m_6426_();
        // The results above are discarded; the two identical id conversions and the tag call only
        // give the counters something to count.
        System.out.println("selraro: compoundTagSmallMaps=" + MemoryConfig.enableCompoundTagSmallMaps()
            + " rlToStringCache=" + MemoryConfig.cachedRlToStringCache()
            + " packedAabbPathCache=" + MemoryConfig.cachedPackedAabbPathCache()
            + " spawnDistancePatch=" + MemoryConfig.cachedSpawnerDistancePatch() + "; "
            + Arrays.stream(SelraroCounters.values()).map(counter -> counter + "=" + counter.get()).collect(Collectors.joining(" ")));
    }
}
