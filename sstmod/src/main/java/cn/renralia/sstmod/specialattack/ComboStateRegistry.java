/*
 * Registers two SlashBlade combo states in the sstmod namespace. Both play frames 459 to 488 at
 * priority 50 and share transitions, motion, fall decrease and stun-on-hit. They differ only in
 * what their timeline action spawns at tick 1. SAKURA spawns one FazhenEntity carrying a
 * damage-bonus snapshot of the held blade. SNWC spawns 35 DrivePROEntity instances with growing
 * delay and spread. STSARegister maps its sakura and onered slash arts to these states by id.
 */
package cn.renralia.sstmod.specialattack;

import cn.renralia.sstmod.Sstmod;
import cn.renralia.sstmod.enitity.DrivePROEntity;
import cn.renralia.sstmod.enitity.FazhenEntity;
import cn.renralia.sstmod.enitity.STEntityRegistry;
import cn.renralia.sstmod.slashblade.BladeAffinity;

import java.awt.Color;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.ability.StunManager;
import mods.flammpfeil.slashblade.event.FallHandler;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ComboStateRegistry {
    /**
     * Entries become resolvable only after this DeferredRegister has been registered on an event
     * bus.
     */
    public static final DeferredRegister<ComboState> COMBO_STATE = DeferredRegister.create(ComboState.REGISTRY_KEY, "sstmod");

    /**
     * The next state is built with TimeoutNext.buildFromFrame over 5 frames and resolves to
     * SlashBlade's none; after timeout, control goes to sstmod:all_reuse.
     */
    public static final RegistryObject<ComboState> SAKURA = COMBO_STATE.register("sakura", ComboState.Builder.newInstance()
            .startAndEnd(459, 488)
            .priority(50)
            .next(ComboState.TimeoutNext.buildFromFrame(5, livingEntity -> SlashBlade.prefix("none")))
            .nextOfTimeout((livingEntity) -> Sstmod.prefix("all_reuse"))
            .motionLoc(DefaultResources.ExMotionLocation)
            .clickAction((playerIn) -> {
            })
            .addTickAction(ComboState.TimeLineTickAction.getBuilder().put(1, (entityIn) -> {


                // The action runs once, at timeline tick 1. It does nothing for non-player
                // entities or when the main-hand stack lacks the BLADESTATE capability.
                if (entityIn instanceof Player player) {
                    player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).ifPresent((bladeState) -> {
                        entityIn.m_5496_(Sstmod.SoundAbout.SAKURA.get(), 1.2F, 1.0F);
                        Level level = entityIn.m_9236_();
                        // Owner, damage, snapshot, riding and delay are all set before doFire; the
                        // entity is added to the level only at the end.
                        FazhenEntity fazhen = new FazhenEntity(STEntityRegistry.FAZHEN, level);

                        fazhen.setSpeed(1F);
                        fazhen.setIsCritical(false);
                        fazhen.m_5602_(player);
                        fazhen.setColor(Color.pink.getRGB());
                        fazhen.setRoll(0.0F);
                        fazhen.setPso(40);
                        fazhen.setBaseSize(10);
                        fazhen.setParticle(false);
                        fazhen.setDamage(2D);
                        // BladeAffinityHandler.onLivingDamage reads this snapshot from the damage
                        // source's direct entity before falling back to the held blade.
                        BladeAffinity.snapshotDamageBonus(fazhen, player.m_21205_(), player.m_20148_());
                        fazhen.f_19794_ = true;
                        fazhen.m_7998_(entityIn, true);
                        fazhen.setDelay(1);
                        fazhen.doFire();
                        fazhen.m_6842_(true);
                        var random = level.m_213780_();
                        // The same three offsets place the entity and, with Y raised by 1.5,
                        // become its stored offset.
                        double offsetX = random.m_188500_() * 2.5;
                        double offsetY = random.m_188501_() * 2;
                        double offsetZ = random.m_188501_() * 0.5;
                        // With a target, the entity spawns 2 higher in Y around the target;
                        // without one, it spawns around the caster at the raw offsets.
                        var target = bladeState.getTargetEntity(level);
                        if (target != null) {
                            fazhen.m_146884_(target.m_20182_().m_82520_(offsetX, offsetY + 2, offsetZ));
                        } else {
                            fazhen.m_146884_(entityIn.m_20182_().m_82520_(offsetX, offsetY, offsetZ));
                        }
                        fazhen.setOffset(new Vec3(offsetX, offsetY + 1.5, offsetZ));
                        level.m_7967_(fazhen);
                    });
                }


            }).build())
            .addTickAction(FallHandler::fallDecrease)
            .addHitEffect(StunManager::setStun)
            ::build);

    /**
     * SNWC shares SAKURA's frames, priority, transitions and motion; only its tick-1 action
     * differs.
     */
    public static final RegistryObject<ComboState> SNWC = COMBO_STATE.register("snwc", ComboState.Builder.newInstance()
            .startAndEnd(459, 488)
            .priority(50)
            .next(ComboState.TimeoutNext.buildFromFrame(5, livingEntity -> SlashBlade.prefix("none")))
            .nextOfTimeout((livingEntity) -> Sstmod.prefix("all_reuse"))
            .motionLoc(DefaultResources.ExMotionLocation)
            .clickAction((playerIn) -> {
            })
            .addTickAction(ComboState.TimeLineTickAction.getBuilder().put(1, (entityIn) -> {

                if (entityIn instanceof Player player) {
                    player.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).ifPresent((bladeState) -> {
                        Level level = entityIn.m_9236_();
                        // Each drive is delayed one tick more and scattered further out than the previous one
                        for (int i = 0; i < 35; i++) {
                            // Each activation creates 35 separate entities, each added to the
                            // level on its own.
                            DrivePROEntity drive = new DrivePROEntity(STEntityRegistry.DRIVE_PRO, level);

                            drive.setSpeed(1F);
                            drive.setIsCritical(false);
                            drive.m_5602_(player);
                            drive.setColor(Color.pink.getRGB());
                            drive.setRoll(0.0F);
                            drive.setBaseSize(10);
                            drive.setParticle(false);
                            drive.setDamage(35D);
                            drive.f_19794_ = true;
                            drive.m_7998_(entityIn, true);
                            drive.setDelay(i);
                            drive.doFire();
                            drive.m_6842_(true);
                            var random = level.m_213780_();
                            // Spread scales with i: at i = 0 all offsets are zero, so the first
                            // drive sits exactly on the target (plus 2 in Y) or on the caster; at
                            // i = 10 each random factor is multiplied by 30.
                            double offsetX = random.m_188500_() * i * 3;
                            // Math.abs keeps offsetY from being negative.
                            double offsetY = Math.abs(random.m_188501_() * i * 3);
                            double offsetZ = random.m_188501_() * i * 3;
                            // The target is looked up again for every drive inside the loop.
                            var target = bladeState.getTargetEntity(level);
                            if (target != null) {
                                drive.m_146884_(target.m_20182_().m_82520_(offsetX, offsetY + 2, offsetZ));
                            } else {
                                drive.m_146884_(entityIn.m_20182_().m_82520_(offsetX, offsetY, offsetZ));
                            }
                            drive.setOffset(new Vec3(offsetX, offsetY + 1.5, offsetZ));
                            level.m_7967_(drive);
                        }
                    });
                }


            }).build())
            .addTickAction(FallHandler::fallDecrease)

            .addHitEffect(StunManager::setStun)
            ::build);
}
