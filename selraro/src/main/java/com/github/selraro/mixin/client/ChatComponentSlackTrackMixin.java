/*
 * Hooks the return of the ChatComponent constructor and hands each of its three shadowed list
 * fields to SlackTrimmer.trackClientArrayList, but only when the field holds a
 * java.util.ArrayList. Registration happens once per component instance, and the trimming itself
 * is left to SlackTrimmer.
 */
package com.github.selraro.mixin.client;

import com.github.selraro.memory.SlackTrimmer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@OnlyIn(Dist.CLIENT)
@Mixin(ChatComponent.class)
public abstract class ChatComponentSlackTrackMixin {
    @Shadow
    @Final
    private List<String> f_93759_;
    @Shadow
    @Final
    private List<GuiMessage> f_93760_;
    @Shadow
    @Final
    private List<GuiMessage.Line> f_93761_;

    /**
     * Runs at RETURN so the final fields have been assigned; read earlier, they would be null,
     * every instanceof check would be false, and nothing would be registered.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void selraro$registerChatLists(CallbackInfo ci) {
        // Only plain ArrayLists are registered for trimming.
        if (this.f_93759_ instanceof ArrayList<?> list) {
            SlackTrimmer.trackClientArrayList(list);
        }
        // Each field is tested on its own, so one field holding another List type does not stop
        // the other two from being tracked.
        if (this.f_93760_ instanceof ArrayList<?> list) {
            SlackTrimmer.trackClientArrayList(list);
        }
        if (this.f_93761_ instanceof ArrayList<?> list) {
            SlackTrimmer.trackClientArrayList(list);
        }
    }
}
