package cn.renralia.sstmod.enitity;

import cn.renralia.sstmod.Sstmod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Each supplier stores the type it builds in the matching static field, so the field and the
 * registered entry are the same object. The id string is kept in step with the register name.
 */
public class STEntityRegistry {
    /** The mirage's entity type: GodSlashArts stuns it for a shorter time. It is not registered here. */
    public static final ResourceLocation IMMORTAL_KINGS_MIRAGE_LOC = Sstmod.prefix("immortal_kings_mirage");

    /** Attached to the mod bus by Sstmod; the type fields below are filled when entity types register. */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Sstmod.MODID);

    public static EntityType<FazhenEntity> FAZHEN;
    public static EntityType<DrivePROEntity> DRIVE_PRO;

    static {
        ENTITY_TYPES.register("fazhen", () -> FAZHEN = new EntityType<FazhenEntity>(FazhenEntity::new, "sstmod:fazhen", 0.5F, 0.5F));
        ENTITY_TYPES.register("drive_pro", () -> DRIVE_PRO = new EntityType<DrivePROEntity>(DrivePROEntity::new, "sstmod:drive_pro", 0.5F, 0.5F));
    }
}
