// Stand-in for Paper's BlockState.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class BlockState {

    private final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public World getWorld() {
        return block.getLocation().getWorld();
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public int getX() {
        return getLocation().getBlockX();
    }

    public int getY() {
        return getLocation().getBlockY();
    }

    public int getZ() {
        return getLocation().getBlockZ();
    }

    /**
     * Does nothing, unlike Paper, which writes the snapshot back to the block.
     */
    public void update() {
    }
}
