// Stand-in for Paper's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {

    private final Location location;
    private Material type = Material.AIR;
    private BlockState state = new BlockState(this);

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        state = type == Material.BEACON ? new Beacon(this) : new BlockState(this);
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Returns the live state rather than a fresh snapshot as Paper does; setType replaces it.
     */
    public BlockState getState() {
        return state;
    }
}
