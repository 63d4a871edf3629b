/*
 * Forge event listeners that keep BladeAffinity data on slash blades up to date and apply its
 * damage bonus. At the end of each player tick, every inventory stack is passed to
 * observeDurability. Anvil repairs and crafting copy data from the input blades onto the output,
 * credit the repair amount to the player's m_20148_ value and then record the output's current
 * damage. Damage events are scaled by a percent bonus. That bonus comes first from a snapshot
 * stored on the direct source entity, and otherwise from the blade held by the player resolved as
 * the attacker.
 */
package cn.renralia.sstmod.slashblade;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import mods.flammpfeil.slashblade.entity.IShootable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sstmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BladeAffinityHandler {
    private BladeAffinityHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work is done only in the END phase and only when the level's m_5776_ check is false, so
        // each tick updates BladeAffinity once.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        Player player = event.player;
        // Every slot index up to m_6643_ is visited, and empty stacks are passed on as they are.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            BladeAffinity.observeDurability(player.m_150109_().m_8020_(slot), player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onAnvilRepair(AnvilRepairEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) {
            return;
        }

        ItemStack base = event.getLeft();
        ItemStack output = event.getOutput();
        if (!BladeAffinity.isSlashBlade(base) || !BladeAffinity.isSlashBlade(output)) {
            return;
        }

        // The left input is inherited first, then the right; the right input is passed without an
        // isSlashBlade check, unlike the left input and the output.
        BladeAffinity.inheritFrom(output, base);
        BladeAffinity.inheritFrom(output, event.getRight());
        // Worked example: left m_41773_ value 120 and output 40 credits 80; if the output value is
        // higher than the left, the result clamps to 0.
        int repairedDurability = Math.max(0, base.m_41773_() - output.m_41773_());
        BladeAffinity.addRepairedDurability(output, player.m_20148_(), repairedDurability);
        // Recording runs last, after inheritance and the repair credit, so it sees the output's
        // final state.
        BladeAffinity.recordCurrentDamage(output, player.m_20148_());
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        ItemStack output = event.getCrafting();
        if (player.m_9236_().m_5776_() || !BladeAffinity.isSlashBlade(output)) {
            return;
        }

        // Blade inputs are collected while all non-empty slots are counted; the count separates a
        // plain two-blade merge from a recipe that also has other ingredients.
        List<ItemStack> inputBlades = new ArrayList<>();
        int nonEmptyInputs = 0;
        for (int slot = 0; slot < event.getInventory().m_6643_(); slot++) {
            ItemStack input = event.getInventory().m_8020_(slot);
            if (input.m_41619_()) {
                continue;
            }

            nonEmptyInputs++;
            if (BladeAffinity.isSlashBlade(input)) {
                inputBlades.add(input);
            }
        }

        BladeAffinity.inheritForCrafting(output, inputBlades);
        // Only a grid holding exactly two items, both blades of the same item as the output, is
        // treated as a repair.
        boolean isTwoBladeRepair = nonEmptyInputs == 2
                && inputBlades.size() == 2
                && inputBlades.get(0).m_41720_() == output.m_41720_()
                && inputBlades.get(1).m_41720_() == output.m_41720_();
        if (isTwoBladeRepair) {
            // The less damaged input is the baseline: inputs 300 and 150 with output 50 credit 150
            // - 50 = 100.
            int previousDamage = Math.min(inputBlades.get(0).m_41773_(), inputBlades.get(1).m_41773_());
            int repairedDurability = Math.max(0, previousDamage - output.m_41773_());
            BladeAffinity.addRepairedDurability(output, player.m_20148_(), repairedDurability);
        }

        BladeAffinity.recordCurrentDamage(output, player.m_20148_());
    }

    /**
     * LOWEST priority lets the multiplier act on the amount left after other listeners; canceled
     * and non-positive events are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0 || event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        // A snapshot on the direct entity wins over the held blade, and the method returns even
        // when that snapshot is zero or less.
        OptionalDouble damageBonusSnapshot = BladeAffinity.getDamageBonusSnapshot(event.getSource().m_7640_());
        if (damageBonusSnapshot.isPresent()) {
            applyDamageBonus(event, damageBonusSnapshot.getAsDouble());
            return;
        }

        Player attacker = resolveSlashBladePlayer(event.getSource());
        if (attacker == null) {
            return;
        }

        // The bonus is taken from the attacker's main-hand stack at hit time, not from whatever
        // blade fired a projectile.
        ItemStack blade = attacker.m_21205_();
        if (!BladeAffinity.isSlashBlade(blade)) {
            return;
        }

        double bonusPercent = BladeAffinity.getDamageBonusPercent(blade, attacker.m_20148_());
        applyDamageBonus(event, bonusPercent);
    }

    private static void applyDamageBonus(LivingDamageEvent event, double bonusPercent) {
        if (bonusPercent > 0.0D) {
            // Worked example: 10 damage with a 25 percent bonus becomes 10 * 1.25 = 12.5; zero or
            // negative percents leave the amount unchanged.
            event.setAmount((float) (event.getAmount() * (1.0D + bonusPercent / 100.0D)));
        }
    }

    /**
     * Resolution order: a player hitting directly, then a player found through an IShootable's
     * shooter chain, then a player cause paired with an IShootable direct entity; anything else
     * yields null.
     */
    private static Player resolveSlashBladePlayer(DamageSource source) {
        Entity directEntity = source.m_7640_();
        Entity causingEntity = source.m_7639_();
        if (directEntity instanceof Player player && causingEntity == player) {
            return player;
        }
        // The chain starts at depth 0, so at most four hops are followed from the shooter.
        Player shooter = directEntity instanceof IShootable shootable ? resolvePlayer(shootable.getShooter(), 0) : null;
        if (shooter != null) {
            return shooter;
        }
        if (causingEntity instanceof Player player && directEntity instanceof IShootable) {
            return player;
        }
        return null;
    }

    /**
     * Recursion follows the IShootable shooter before the Projectile m_19749_ owner; depth 4 or a
     * null entity ends the search with null, which bounds cyclic or long chains.
     */
    private static Player resolvePlayer(Entity entity, int depth) {
        if (entity == null || depth >= 4) {
            return null;
        }
        if (entity instanceof Player player) {
            return player;
        }
        if (entity instanceof IShootable shootable) {
            return resolvePlayer(shootable.getShooter(), depth + 1);
        }
        if (entity instanceof Projectile projectile) {
            return resolvePlayer(projectile.m_19749_(), depth + 1);
        }
        return null;
    }
}
