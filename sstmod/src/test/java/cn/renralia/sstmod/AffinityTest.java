/*
 * Drives BladeAffinity through the Host helpers and the Forge event bus. It covers how repair in
 * the inventory, anvil repairs, crafting and shaped recipes set a player's affinity percent on a
 * blade. It checks how LivingDamageEvent raises damage from the blade a player holds or from a
 * snapshot taken earlier. It also checks the rules for the bonus curve, the stored units,
 * eligibility and inheritance.
 */
package cn.renralia.sstmod;

import static cn.renralia.sstmod.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.renralia.sstmod.slashblade.BladeAffinity;

import java.util.List;
import java.util.UUID;

import mods.flammpfeil.slashblade.entity.IShootable;
import mods.flammpfeil.slashblade.recipe.SlashBladeShapedRecipe;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class AffinityTest {
    /**
     * A minimal IShootable whose shooter is fixed when it is built; null is allowed and stands for
     * a shot without a shooter.
     */
    static final class Shot extends Entity implements IShootable {
        final Entity shooter;

        Shot(Entity shooter) {
            super(LEVEL);
            this.shooter = shooter;
        }

        @Override
        public Entity getShooter() {
            return shooter;
        }
    }

    /**
     * An eligible blade, from Host.blade(true), holding the given percent for one player and the
     * given damage value.
     */
    private static ItemStack blade(UUID player, double percent, int damage) {
        ItemStack blade = Host.blade(true);
        BladeAffinity.setPercent(blade, player, percent);
        blade.m_41721_(damage);
        return blade;
    }

    @Test
    void affinityFromRepair() {
        ServerPlayer player = player();
        UUID id = player.m_20148_();
        // The blade sits in slot 20 at damage 100 and is ticked once. Its damage is then set to 40
        // and it is ticked again, so 60 points repaired give 3.0. The anvil case, with 80 points
        // repaired on top of 1.0 giving 5.0, fits the same one percent per 20 points.
        ItemStack carried = blade(id, 0, 100);
        player.m_150109_().m_6836_(20, carried);
        tick(1);
        carried.m_41721_(40);
        tick(1);
        assertEquals(3.0, BladeAffinity.getPercent(carried, id));

        ItemStack anvilOutput = Host.blade(false);
        anvilOutput.m_41721_(40);
        // The percent lands on the anvil output even though that output was built with
        // Host.blade(false).
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(player, blade(id, 1, 120), new ItemStack(new Item()), anvilOutput));
        assertEquals(5.0, BladeAffinity.getPercent(anvilOutput, id));

        ItemStack crafted = Host.blade(false);
        crafted.m_41721_(10);
        // Two inputs holding 2% at damage 50 and 1% at damage 90 must give an output at damage 10
        // a percent of 4.0.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted,
                new CraftingContainer(List.of(blade(id, 2, 50), blade(id, 1, 90)))));
        assertEquals(4.0, BladeAffinity.getPercent(crafted, id));

        // The shaped recipe carries over the 30% of its blade ingredient.
        ItemStack shaped = new SlashBladeShapedRecipe(BLADE).assemble(
                new CraftingContainer(List.of(blade(id, 30, 0), new ItemStack(new Item()))), null);
        assertEquals(30.0, BladeAffinity.getPercent(shaped, id));
    }

    @Test
    void damageBonus() {
        ServerPlayer player = player();
        LivingEntity target = mob("minecraft:zombie", 3);
        hold(player, blade(player.m_20148_(), 15, 0));
        // Worked number: a 15% blade maps to a 40% bonus on the curve, so the base of 10 becomes
        // 14.
        assertEquals(14.0F, damage(target, new DamageSource(player, player)));

        // The bonus is traced through a shot's shooter to the arrow's owner, or through the cause
        // of the damage when there is no shooter. With neither, the damage stays at 10.
        Projectile arrow = new Projectile(null, LEVEL) { };
        arrow.m_5602_(player);
        assertEquals(14.0F, damage(target, new DamageSource(new Shot(arrow), arrow)));
        assertEquals(14.0F, damage(target, new DamageSource(new Shot(null), player)));
        assertEquals(10.0F, damage(target, new DamageSource(new Shot(null), null)));

        // The snapshot is taken from a 50% blade, which maps to a 70% bonus, so hits from that
        // shot become 17. This holds even after the player drops the blade, while direct hits fall
        // back to 10.
        Shot snapshot = new Shot(player);
        BladeAffinity.snapshotDamageBonus(snapshot, blade(player.m_20148_(), 50, 0), player.m_20148_());
        hold(player, ItemStack.EMPTY);
        assertEquals(17.0F, damage(target, new DamageSource(snapshot, player)));
        assertEquals(10.0F, damage(target, new DamageSource(player, player)));
    }

    /**
     * Posts a LivingDamageEvent with a base of 10 and returns the amount once every listener has
     * run.
     */
    private static float damage(LivingEntity target, DamageSource source) {
        LivingDamageEvent event = new LivingDamageEvent(target, source, 10.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getAmount();
    }

    @Test
    void rules() {
        // The bonus is 0 at or below 0 and stays at 100 from 100 upward. It is checked only at the
        // listed points.
        double[][] curve = {{-5, 0}, {0, 0}, {1, 5}, {10, 30}, {15, 40}, {20, 50}, {50, 70}, {100, 100}, {150, 100}};
        for (double[] point : curve) {
            assertEquals(point[1], BladeAffinity.getDamageBonusPercent(point[0]), 1e-9, "at " + point[0]);
        }

        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        ItemStack blade = Host.blade(true);
        // Units are hundredths of a percent, rounded, so 12.345 gives 1235. Setting clamps to the
        // range 0 to 10000, and adding 3000 repaired points from 0 also stops at 10000.
        BladeAffinity.setPercent(blade, a, 12.345);
        assertEquals(1235, BladeAffinity.getUnits(blade, a));
        BladeAffinity.setPercent(blade, a, 150);
        assertEquals(10_000, BladeAffinity.getUnits(blade, a));
        BladeAffinity.setPercent(blade, a, -3);
        assertEquals(0, BladeAffinity.getUnits(blade, a));
        BladeAffinity.addRepairedDurability(blade, a, 3000);
        assertEquals(10_000, BladeAffinity.getUnits(blade, a));

        // Only the blade built eligible accepts a percent. setPercent reports this with true or
        // false.
        state(blade).setDefaultBewitched(false);
        assertTrue(BladeAffinity.isAffinityEligible(blade));
        assertTrue(BladeAffinity.setPercent(blade, a, 30));
        ItemStack plain = Host.blade(false);
        assertFalse(BladeAffinity.setPercent(plain, a, 30));
        assertFalse(BladeAffinity.isAffinityEligible(plain));

        // Inheritance keeps each player's highest percent across the inputs: a gets max(30, 10) =
        // 30 and b gets max(5, 20) = 20. The stray entry written directly under
        // sstmodAffinity/values is not inherited, which leaves two entries.
        ItemStack first = blade(a, 30, 0);
        BladeAffinity.setPercent(first, b, 5);
        ItemStack second = blade(a, 10, 0);
        BladeAffinity.setPercent(second, b, 20);
        second.m_41783_().m_128469_("sstmodAffinity").m_128469_("values").m_128405_("stray", 7000);
        BladeAffinity.inheritForCrafting(plain, List.of(first, second));
        assertEquals(30.0, BladeAffinity.getPercent(plain, a));
        assertEquals(20.0, BladeAffinity.getPercent(plain, b));
        CompoundTag values = plain.m_41783_().m_128469_("sstmodAffinity").m_128469_("values");
        assertEquals(2, values.m_128431_().size());
    }
}
