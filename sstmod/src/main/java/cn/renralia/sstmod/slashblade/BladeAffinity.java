/*
 * Keeps a per-player affinity on SlashBlade stacks, stored in the stack's NBT as whole units. 100
 * units make one percent and 10000 is the cap. A blade qualifies through the BEWITCHED sword type
 * or a sticky flag that updateEligibility writes. Units grow when a blade's damage drops between
 * observations. Crafting merges each player's highest value into the result. The percent feeds a
 * piecewise linear damage bonus that can be snapshotted onto an attack entity.
 */
package cn.renralia.sstmod.slashblade;

import java.util.OptionalDouble;
import java.util.UUID;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.item.SwordType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class BladeAffinity {
    /**
     * 20 repaired durability points add 100 units, which is one percent.
     */
    public static final int UNITS_PER_REPAIRED_DURABILITY = 5;
    /**
     * Every read, write and merge clamps units to 0..10000, which is 0..100 percent.
     */
    public static final int MAX_UNITS = 10_000;

    private static final String ROOT_TAG = "sstmodAffinity";
    private static final String EVER_BEWITCHED_TAG = "everBewitched";
    private static final String VALUES_TAG = "values";
    private static final String LAST_DAMAGE_TAG = "lastDamage";
    /**
     * This is stored on an entity's persistent data, not on the item stack.
     */
    private static final String DAMAGE_BONUS_SNAPSHOT_TAG = "sstmodAffinityDamageBonusSnapshot";

    private BladeAffinity() {
    }

    public static boolean isSlashBlade(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof ItemSlashBlade;
    }

    public static boolean isAffinityEligible(ItemStack stack) {
        if (!isSlashBlade(stack)) {
            return false;
        }

        CompoundTag root = getRoot(stack);
        // Once flagged, a blade stays eligible even if it later loses the BEWITCHED type.
        if (root != null && root.m_128471_(EVER_BEWITCHED_TAG)) {
            return true;
        }

        return SwordType.from(stack).contains(SwordType.BEWITCHED);
    }

    public static boolean updateEligibility(ItemStack stack) {
        if (!isAffinityEligible(stack)) {
            return false;
        }

        // The flag is written on every successful call, so an eligible blade's eligibility
        // outlives its sword type.
        stack.m_41698_(ROOT_TAG).m_128379_(EVER_BEWITCHED_TAG, true);
        return true;
    }

    public static int getUnits(ItemStack stack, UUID playerId) {
        if (!isAffinityEligible(stack)) {
            return 0;
        }

        CompoundTag root = getRoot(stack);
        // 10 is the compound tag type id
        if (root == null || !root.m_128425_(VALUES_TAG, 10)) {
            return 0;
        }

        // Clamping on read keeps out-of-range stored values within 0..10000.
        return clampUnits(root.m_128469_(VALUES_TAG).m_128451_(playerId.toString()));
    }

    public static double getPercent(ItemStack stack, UUID playerId) {
        // Example: 2550 units give 25.5 percent.
        return getUnits(stack, playerId) / 100.0D;
    }

    public static double getDamageBonusPercent(ItemStack stack, UUID playerId) {
        return getDamageBonusPercent(getPercent(stack, playerId));
    }

    /**
     * The curve runs through these points: 0 gives 0, 1 gives 5, 10 gives 30, 20 gives 50, 50
     * gives 70, 100 gives 100, with the input clamped to 0..100. Example: 25.5 lies in 20..50,
     * progress is 5.5/30 ≈ 0.183, and the bonus is 50 + 20 × 0.183 ≈ 53.67.
     */
    public static double getDamageBonusPercent(double affinityPercent) {
        double affinity = Math.max(0.0D, Math.min(100.0D, affinityPercent));
        if (affinity <= 1.0D) {
            return interpolate(affinity, 0.0D, 1.0D, 0.0D, 5.0D);
        }
        if (affinity <= 10.0D) {
            return interpolate(affinity, 1.0D, 10.0D, 5.0D, 30.0D);
        }
        if (affinity <= 20.0D) {
            return interpolate(affinity, 10.0D, 20.0D, 30.0D, 50.0D);
        }
        if (affinity <= 50.0D) {
            return interpolate(affinity, 20.0D, 50.0D, 50.0D, 70.0D);
        }
        return interpolate(affinity, 50.0D, 100.0D, 70.0D, 100.0D);
    }

    public static boolean setPercent(ItemStack stack, UUID playerId, double affinityPercent) {
        if (!updateEligibility(stack)) {
            return false;
        }

        // Example: 33.333 percent rounds 3333.3 to 3333 units, and 150 percent clamps to 10000.
        int units = clampUnits(Math.round(affinityPercent * 100.0D));
        CompoundTag root = stack.m_41698_(ROOT_TAG);
        CompoundTag values = root.m_128469_(VALUES_TAG);
        values.m_128405_(playerId.toString(), units);
        // The changed values compound is written back under VALUES_TAG so the root holds exactly
        // the compound that was just updated.
        root.m_128365_(VALUES_TAG, values);
        return true;
    }

    public static void snapshotDamageBonus(Entity attackEntity, ItemStack blade, UUID playerId) {
        // The bonus is fixed at this moment, so later affinity changes do not alter this attack
        // entity's stored bonus.
        attackEntity.getPersistentData().m_128347_(DAMAGE_BONUS_SNAPSHOT_TAG, getDamageBonusPercent(blade, playerId));
    }

    public static OptionalDouble getDamageBonusSnapshot(Entity attackEntity) {
        // 99 matches any numeric tag type
        if (attackEntity == null || !attackEntity.getPersistentData().m_128425_(DAMAGE_BONUS_SNAPSHOT_TAG, 99)) {
            return OptionalDouble.empty();
        }

        // A negative stored bonus is floored to 0.
        return OptionalDouble.of(Math.max(0.0D, attackEntity.getPersistentData().m_128459_(DAMAGE_BONUS_SNAPSHOT_TAG)));
    }

    public static void addRepairedDurability(ItemStack stack, UUID playerId, int repairedDurability) {
        if (repairedDurability <= 0 || !updateEligibility(stack)) {
            return;
        }

        CompoundTag root = stack.m_41698_(ROOT_TAG);
        CompoundTag values = root.m_128469_(VALUES_TAG);
        String key = playerId.toString();
        // Widening to long before multiplying and adding prevents int overflow before the cap.
        // Example: 3000 units plus 50 repaired points (250 units) give 3250.
        long addedUnits = (long) repairedDurability * UNITS_PER_REPAIRED_DURABILITY;
        int newValue = (int) Math.min(MAX_UNITS, (long) getUnits(stack, playerId) + addedUnits);
        values.m_128405_(key, newValue);
        root.m_128365_(VALUES_TAG, values);
    }

    public static void observeDurability(ItemStack stack, UUID playerId) {
        if (!updateEligibility(stack)) {
            return;
        }

        int currentDamage = Math.max(0, stack.m_41773_());
        CompoundTag root = stack.m_41698_(ROOT_TAG);
        CompoundTag lastDamage = root.m_128469_(LAST_DAMAGE_TAG);
        String key = playerId.toString();

        // A player's first observation only records a baseline and grants nothing. Example: a
        // previous damage of 40 and a current damage of 25 add 15 × 5 = 75 units.
        if (lastDamage.m_128425_(key, 99)) {
            int previousDamage = Math.max(0, lastDamage.m_128451_(key));
            if (currentDamage < previousDamage) {
                addRepairedDurability(stack, playerId, previousDamage - currentDamage);
            }
        }

        // The baseline is rewritten only when it is missing or different, so unchanged
        // observations leave the NBT alone.
        if (!lastDamage.m_128425_(key, 99) || lastDamage.m_128451_(key) != currentDamage) {
            lastDamage.m_128405_(key, currentDamage);
            root.m_128365_(LAST_DAMAGE_TAG, lastDamage);
        }
    }

    /**
     * Moves the baseline to the current damage without granting affinity, so observeDurability
     * only counts drops after this point.
     */
    public static void recordCurrentDamage(ItemStack stack, UUID playerId) {
        if (!updateEligibility(stack)) {
            return;
        }

        CompoundTag root = stack.m_41698_(ROOT_TAG);
        CompoundTag lastDamage = root.m_128469_(LAST_DAMAGE_TAG);
        lastDamage.m_128405_(playerId.toString(), Math.max(0, stack.m_41773_()));
        root.m_128365_(LAST_DAMAGE_TAG, lastDamage);
    }

    public static void inheritForCrafting(ItemStack result, Iterable<ItemStack> ingredients) {
        if (!isSlashBlade(result)) {
            return;
        }

        // The result qualifies if it, or at least one grid stack, is already eligible.
        boolean eligible = isAffinityEligible(result);
        for (ItemStack ingredient : ingredients) {
            if (isAffinityEligible(ingredient)) {
                eligible = true;
                break;
            }
        }

        if (!eligible) {
            return;
        }

        // Each player's value is the maximum across the result and the eligible ingredients, never
        // a sum. Example: ingredients holding 300 and 800 for one player give 800.
        CompoundTag mergedValues = new CompoundTag();
        if (isAffinityEligible(result)) {
            mergeValues(mergedValues, result);
        }
        for (ItemStack ingredient : ingredients) {
            if (isAffinityEligible(ingredient)) {
                mergeValues(mergedValues, ingredient);
            }
        }

        CompoundTag root = result.m_41698_(ROOT_TAG);
        root.m_128379_(EVER_BEWITCHED_TAG, true);
        // An empty merge leaves any existing values in place instead of writing an empty compound.
        if (!mergedValues.m_128456_()) {
            root.m_128365_(VALUES_TAG, mergedValues);
        }
        // Baselines are removed so the crafted blade's first observation only records a new
        // baseline and does not count a damage drop.
        root.m_128473_(LAST_DAMAGE_TAG);
    }

    /**
     * Single-ingredient version of inheritForCrafting. The ingredient itself must be eligible, and
     * LAST_DAMAGE_TAG is left as it is.
     */
    public static void inheritFrom(ItemStack result, ItemStack ingredient) {
        if (!isSlashBlade(result) || !isAffinityEligible(ingredient)) {
            return;
        }

        CompoundTag mergedValues = new CompoundTag();
        if (isAffinityEligible(result)) {
            mergeValues(mergedValues, result);
        }
        mergeValues(mergedValues, ingredient);

        CompoundTag root = result.m_41698_(ROOT_TAG);
        root.m_128379_(EVER_BEWITCHED_TAG, true);
        if (!mergedValues.m_128456_()) {
            root.m_128365_(VALUES_TAG, mergedValues);
        }
    }

    private static void mergeValues(CompoundTag destination, ItemStack source) {
        CompoundTag root = getRoot(source);
        if (root == null || !root.m_128425_(VALUES_TAG, 10)) {
            return;
        }

        CompoundTag sourceValues = root.m_128469_(VALUES_TAG);
        // Keys that do not parse as UUIDs are skipped, so only per-player entries carry over.
        for (String key : sourceValues.m_128431_()) {
            try {
                UUID.fromString(key);
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            int sourceValue = clampUnits(sourceValues.m_128451_(key));
            // Destination values only ever rise, which produces the per-key maximum across all
            // sources.
            if (sourceValue > destination.m_128451_(key)) {
                destination.m_128405_(key, sourceValue);
            }
        }
    }

    private static CompoundTag getRoot(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Returns null instead of creating the root, so read-only callers add no NBT to the stack.
        if (tag == null || !tag.m_128425_(ROOT_TAG, 10)) {
            return null;
        }

        return tag.m_128469_(ROOT_TAG);
    }

    private static int clampUnits(long units) {
        // Takes a long so Math.round results and widened sums can be clamped before narrowing to
        // int.
        return (int) Math.max(0L, Math.min(MAX_UNITS, units));
    }

    private static double interpolate(double value, double fromX, double toX, double fromY, double toY) {
        // Maps the value linearly from [fromX, toX] onto [fromY, toY]. Every caller passes
        // distinct fromX and toX, so the divisor is never zero.
        double progress = (value - fromX) / (toX - fromX);
        return fromY + (toY - fromY) * progress;
    }
}
