/*
 * Hooks every call to the container menu's clicked method. Before the click is processed,
 * EmptyItemTagFixer sanitizes the player's items right away. After it returns, a cleanup is
 * scheduled. Clicks with button 1 and quick-craft clicks also request continuous cleanup through
 * the fixer instance held by Sstmod.
 */
package cn.renralia.sstmod.mixin;

import cn.renralia.sstmod.EmptyItemTagFixer;
import cn.renralia.sstmod.Sstmod;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuEmptyTagMixin {

    @Inject(
            method = "clicked",
            at = @At("HEAD")
    )
    private void sstmod$sanitizeEmptyTagsBeforeClick(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // This runs at HEAD, before any click logic, so the click works on stacks that were
        // already sanitized.
        EmptyItemTagFixer.sanitizeNow(player);
    }

    @Inject(
            method = "clicked",
            at = @At("RETURN")
    )
    private void sstmod$scheduleEmptyTagCleanup(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // The one-shot schedule runs on every normal return, whatever the button or click type.
        EmptyItemTagFixer.schedule(player);

        if (button == 1 || clickType == ClickType.QUICK_CRAFT) {
            EmptyItemTagFixer fixer = Sstmod.getEmptyItemTagFixer();
            // A null fixer only skips the continuous request. The one-shot schedule above has
            // already run.
            if (fixer != null) {
                fixer.scheduleContinuous(player);
            }
        }
    }
}
