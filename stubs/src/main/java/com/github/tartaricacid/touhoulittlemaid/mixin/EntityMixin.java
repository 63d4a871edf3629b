// Stand-in for Touhou Little Maid's Entity mixin: a broom answers its physical box during collide.
package com.github.tartaricacid.touhoulittlemaid.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityBroom;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Inject(method = "m_20272_", at = @At("HEAD"))
    private void onCollide(Vec3 movement, CallbackInfoReturnable<Vec3> cir) {
        if ((Object) this instanceof EntityBroom broom) {
            broom.inPhysicalCheck = true;
        }
    }

    @Inject(method = "m_20272_", at = @At("RETURN"))
    private void onCollideReturn(Vec3 movement, CallbackInfoReturnable<Vec3> cir) {
        if ((Object) this instanceof EntityBroom broom) {
            broom.inPhysicalCheck = false;
        }
    }

    @Inject(method = "m_20191_", at = @At("HEAD"), cancellable = true)
    private void onGetBoundingBox(CallbackInfoReturnable<AABB> cir) {
        if ((Object) this instanceof EntityBroom broom && broom.inPhysicalCheck) {
            cir.setReturnValue(broom.getPhysicalBoundingBox());
        }
    }
}
