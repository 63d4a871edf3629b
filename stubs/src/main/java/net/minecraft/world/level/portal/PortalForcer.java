// Stand-in for Minecraft's portal forcer: finds the nearest portal it made in range, makes new ones.
package net.minecraft.world.level.portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.BlockUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;

public class PortalForcer {
    protected final ServerLevel f_77648_;
    private final List<BlockUtil.FoundRectangle> portals = new ArrayList<>();

    public PortalForcer(ServerLevel level) {
        this.f_77648_ = level;
    }

    public Optional<BlockUtil.FoundRectangle> findPortalAround(BlockPos pos, boolean isNether, WorldBorder border) {
        int range = isNether ? 16 : 128;
        return portals.stream()
            .filter(portal -> border.isWithinBounds(portal.minCorner)
                && Math.abs(portal.minCorner.m_123341_() - pos.m_123341_()) <= range
                && Math.abs(portal.minCorner.m_123343_() - pos.m_123343_()) <= range)
            .min(Comparator.comparingDouble(portal -> Math.hypot(portal.minCorner.m_123341_() - pos.m_123341_(),
                portal.minCorner.m_123343_() - pos.m_123343_())));
    }

    /**
     * This stub always returns the new portal and places no blocks, while Minecraft builds the
     * portal in the level and can return empty.
     */
    public Optional<BlockUtil.FoundRectangle> createPortal(BlockPos pos, Direction.Axis axis) {
        BlockUtil.FoundRectangle portal = new BlockUtil.FoundRectangle(pos);
        portals.add(portal);
        return Optional.of(portal);
    }
}
