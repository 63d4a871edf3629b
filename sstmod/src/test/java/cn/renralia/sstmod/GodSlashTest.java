/*
 * Checks the GOD_SLASH special attack against the stock Judgement Cut. It covers which combo state
 * each ArtsType picks, how far the cut reaches, and the stun it applies with its cooldown. It then
 * shows that a boss-type mob resists an ordinary stun but not this one, and that the Explorer's
 * Compass found-chunk list is trimmed. Every test runs on Host's one static server and level, so
 * ticks and mobs added to LEVEL are shared between them.
 */
package cn.renralia.sstmod;

import static cn.renralia.sstmod.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.renralia.sstmod.enitity.STEntityRegistry;
import cn.renralia.sstmod.specialattack.GodSlashArts;
import cn.renralia.sstmod.specialattack.STSARegister;

import com.chaosthedude.explorerscompass.worker.SearchWorkerManager;
import com.chaosthedude.explorerscompass.worker.StructureSearchWorker;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mods.flammpfeil.slashblade.ability.StunManager;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.JudgementCut;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class GodSlashTest {
    /**
     * Reads the tick stored under StunManager.STUN_UNTIL in the mob's persistent data; the tests
     * read 0 as no stun set, which is what they get after the key is removed.
     */
    private static long stunnedUntil(LivingEntity mob) {
        return mob.getPersistentData().m_128454_(StunManager.STUN_UNTIL);
    }

    @Test
    void godSlash() {
        ServerPlayer player = player();
        SlashArts art = STSARegister.GOD_SLASH.get();
        // With m_6853_(true), Success, Jackpot and Super must pick the three ground Judgement Cut
        // states; with false, Success picks the air slash state instead.
        player.m_6853_(true);
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT.getId(), art.doArts(ArtsType.Success, player));
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT_SLASH_JUST.getId(), art.doArts(ArtsType.Jackpot, player));
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT_END.getId(), art.doArts(ArtsType.Super, player));
        player.m_6853_(false);
        assertEquals(ComboStateRegistry.JUDGEMENT_CUT_SLASH_AIR.getId(), art.doArts(ArtsType.Success, player));

        // The near zombie at x 20 is the blade's target, and the far one at x 100 probes how far
        // the super cut reaches.
        ItemStack blade = blade(false);
        hold(player, blade);
        Zombie near = mob("minecraft:zombie", 20);
        Zombie far = mob("minecraft:zombie", 100);
        state(blade).setTargetEntityId(near);
        List<Entity> cut = new ArrayList<>();
        // With no art key the stock cut gives m_20185_ 7.0 and the super cut leaves the far zombie
        // out; the cut list is not cleared between the two calls, so only the far zombie's absence
        // and then presence is tested.
        assertEquals(7.0, JudgementCut.doJudgementCut(player).m_20185_());
        JudgementCut.doJudgementCutSuper(player, cut);
        assertFalse(cut.contains(far));
        state(blade).setSlashArtsKey(STSARegister.GOD_SLASH.getId());
        // Once the key is GOD_SLASH, the cut lands at 20.0, the x the targeted zombie was created
        // with.
        assertEquals(20.0, JudgementCut.doJudgementCut(player).m_20185_());
        JudgementCut.doJudgementCutSuper(player, cut);
        assertTrue(cut.contains(far));

        // The first stun runs to now + 100; a call 159 ticks later writes nothing, and a call at
        // 160 ticks stuns again, giving now + 160 + 100 = now + 260.
        long now = LEVEL.m_46467_();
        GodSlashArts.tryApplyStun(near);
        assertEquals(now + 100, stunnedUntil(near));
        // Removing the key makes the next assertion show whether the call at tick 159 wrote
        // anything.
        near.getPersistentData().m_128473_(StunManager.STUN_UNTIL);
        tick(159);
        GodSlashArts.tryApplyStun(near);
        assertEquals(0, stunnedUntil(near));
        tick(1);
        GodSlashArts.tryApplyStun(near);
        assertEquals(now + 260, stunnedUntil(near));

        // Host.mob builds any type id as a Zombie, so this mob only carries the mirage's id; its
        // stun is the shorter 30 ticks from the current time.
        Zombie mirage = mob(STEntityRegistry.IMMORTAL_KINGS_MIRAGE_LOC.toString(), 5);
        GodSlashArts.tryApplyStun(mirage);
        assertEquals(LEVEL.m_46467_() + 30, stunnedUntil(mirage));
    }

    @Test
    void bossesIgnoreStunButGodSlash() {
        Zombie boss = mob("legendary_monsters:endersent", 2);
        // setStun leaves the boss-type id unstunned, while tryApplyStun still gives it 100 ticks;
        // an ordinary zombie takes setStun's 50 normally.
        StunManager.setStun(boss, 50L);
        assertEquals(0, stunnedUntil(boss));
        GodSlashArts.tryApplyStun(boss);
        assertEquals(LEVEL.m_46467_() + 100, stunnedUntil(boss));

        Zombie zombie = mob("minecraft:zombie", 2);
        StunManager.setStun(zombie, 50L);
        assertEquals(LEVEL.m_46467_() + 50, stunnedUntil(zombie));
    }

    @Test
    void explorersCompassListTrimmed() {
        List<Pair<UUID, ChunkPos>> found = SearchWorkerManager.foundChunks;
        // foundChunks is one static list, so it is emptied to make the counts exact.
        found.clear();
        UUID other = UUID.randomUUID();
        for (int i = 0; i < 1000; i++) {
            found.add(Pair.of(other, new ChunkPos(i, 1)));
        }
        ServerPlayer player = player();
        StructureSearchWorker worker = new StructureSearchWorker(player);
        for (int i = 0; i < 130; i++) {
            worker.succeed(new BlockPos(i * 16, 64, 0), null);
        }
        // The list ends at 1024 entries with 128 of them from this player: 1130 were added and 106
        // dropped, oldest first. Each position is 16 blocks apart, so entry i is chunk i; this
        // player's chunks 0 and 1 go, leaving (2,0) as the first. The other player's first 104 go,
        // leaving (104,1) at the front.
        assertEquals(1024, found.size());
        List<Pair<UUID, ChunkPos>> mine = found.stream().filter(entry -> entry.getFirst().equals(player.m_20148_())).toList();
        assertEquals(128, mine.size());
        assertEquals(new ChunkPos(2, 0), mine.get(0).getSecond());
        assertEquals(new ChunkPos(104, 1), found.get(0).getSecond());
    }
}
