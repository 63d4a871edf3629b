/*
 * Warms chunks around the areas that PortalForcer searches and builds in while those methods run.
 * Each HEAD hook begins a warmup, or reuses one, through TeleportChunkWarmup.beginAreaOrReuse with
 * the current handle, and each RETURN hook nulls the field. The handle is held per PortalForcer
 * instance, so the search and creation hooks share one field.
 */
package cn.renralia.atlas.mixin;

import cn.renralia.atlas.Config;
import cn.renralia.atlas.teleport.TeleportChunkWarmup;

import java.util.Optional;

import net.minecraft.BlockUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.PortalForcer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PortalForcer.class)
public abstract class PortalForcerWarmupMixin {
    @Shadow
    @Final
    protected ServerLevel f_77648_;

    @Unique
    private TeleportChunkWarmup.Warmup atlas$portalSearchWarmup;

    @Inject(method = "findPortalAround", at = @At("HEAD"))
    private void atlas$beginPortalSearchWarmup(
            BlockPos pos,
            boolean isNether,
            WorldBorder border,
            CallbackInfoReturnable<Optional<BlockUtil.FoundRectangle>> cir
    ) {
        // In the nether the radius is capped at 16; for example, a configured 128 gives 16 there
        // and 128 elsewhere, while a configured 8 gives 8 in both.
        int radius = isNether ? Math.min(16, Config.teleportPortalWarmupRadiusBlocks) : Config.teleportPortalWarmupRadiusBlocks;
        // Passing the current handle lets a call made while one is still held reuse it instead of
        // starting another.
        atlas$portalSearchWarmup = TeleportChunkWarmup.beginAreaOrReuse(atlas$portalSearchWarmup, this.f_77648_, pos, radius);
    }

    @Inject(method = "findPortalAround", at = @At("RETURN"))
    private void atlas$clearPortalSearchWarmup(
            BlockPos pos,
            boolean isNether,
            WorldBorder border,
            CallbackInfoReturnable<Optional<BlockUtil.FoundRectangle>> cir
    ) {
        // Nulling on return means the next search begins a new warmup rather than reusing this
        // one.
        atlas$portalSearchWarmup = null;
    }

    @Inject(method = "createPortal", at = @At("HEAD"))
    private void atlas$beginPortalCreateWarmup(
            BlockPos pos,
            Direction.Axis axis,
            CallbackInfoReturnable<Optional<BlockUtil.FoundRectangle>> cir
    ) {
        // Portal creation always uses a fixed 16-block radius, whatever the config says.
        atlas$portalSearchWarmup = TeleportChunkWarmup.beginAreaOrReuse(atlas$portalSearchWarmup, this.f_77648_, pos, 16);
    }

    @Inject(method = "createPortal", at = @At("RETURN"))
    private void atlas$clearPortalCreateWarmup(
            BlockPos pos,
            Direction.Axis axis,
            CallbackInfoReturnable<Optional<BlockUtil.FoundRectangle>> cir
    ) {
        // A RETURN injection fires only on a normal return, so if createPortal throws, the handle
        // stays set and is handed to the next beginAreaOrReuse call.
        atlas$portalSearchWarmup = null;
    }
}
