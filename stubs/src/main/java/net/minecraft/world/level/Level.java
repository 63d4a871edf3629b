// Stand-in for Minecraft's level: its key, its game time and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public abstract class Level {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** Advances game time by one tick and ticks each entity. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            entity.tick();
        }
    }
}
