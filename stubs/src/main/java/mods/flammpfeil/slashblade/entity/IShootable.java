// Stand-in for SlashBlade's shootable: an attack entity with a shooter.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;

public interface IShootable {
    Entity getShooter();
}
