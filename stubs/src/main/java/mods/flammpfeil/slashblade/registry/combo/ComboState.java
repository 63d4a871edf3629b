// Stand-in for SlashBlade's combo state: its tick actions (frames, priority, motion, hit effects and
// follow-up states are not played by the stand-in).
package mods.flammpfeil.slashblade.registry.combo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ComboState {
    public static final ResourceKey<Registry<ComboState>> REGISTRY_KEY = ResourceKey.m_135788_(SlashBlade.prefix("combo_state"));

    private final List<Consumer<LivingEntity>> tickActions;

    private ComboState(Builder builder) {
        this.tickActions = builder.tickActions;
    }

    /** Runs this tick's actions for the entity in this state. */
    public void tickAction(LivingEntity user) {
        tickActions.forEach(action -> action.accept(user));
    }

    public static class Builder {
        private final List<Consumer<LivingEntity>> tickActions = new ArrayList<>();

        public static Builder newInstance() {
            return new Builder();
        }

        public Builder startAndEnd(int start, int end) {
            return this;
        }

        public Builder priority(int priority) {
            return this;
        }

        public Builder next(Function<LivingEntity, ResourceLocation> next) {
            return this;
        }

        public Builder nextOfTimeout(Function<LivingEntity, ResourceLocation> next) {
            return this;
        }

        public Builder motionLoc(ResourceLocation location) {
            return this;
        }

        public Builder clickAction(Consumer<LivingEntity> action) {
            return this;
        }

        public Builder addTickAction(Consumer<LivingEntity> action) {
            tickActions.add(action);
            return this;
        }

        public Builder addHitEffect(BiConsumer<LivingEntity, LivingEntity> effect) {
            return this;
        }

        public ComboState build() {
            return new ComboState(this);
        }
    }

    /** The next state's id, chosen once the state times out after the given frames. */
    public static final class TimeoutNext {
        public static Function<LivingEntity, ResourceLocation> buildFromFrame(int frames, Function<LivingEntity, ResourceLocation> next) {
            // The frame count is ignored, and next is returned unchanged.
            return next;
        }
    }

    /** Actions by tick since the user's last blade action (read from the held blade's state). */
    public static final class TimeLineTickAction implements Consumer<LivingEntity> {
        private final Map<Long, Consumer<LivingEntity>> timeLine = new HashMap<>();

        public static TimeLineTickAction getBuilder() {
            return new TimeLineTickAction();
        }

        public TimeLineTickAction put(int ticks, Consumer<LivingEntity> action) {
            timeLine.put((long) ticks, action);
            return this;
        }

        public TimeLineTickAction build() {
            return this;
        }

        @Override
        public void accept(LivingEntity user) {
            user.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
                long elapsed = user.m_9236_().m_46467_() - state.getLastActionTime();
                timeLine.getOrDefault(elapsed, entity -> { }).accept(user);
            });
        }
    }
}
