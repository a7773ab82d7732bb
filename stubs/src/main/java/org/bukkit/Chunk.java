// Stand-in for Paper's Chunk.
package org.bukkit;

import org.bukkit.block.Beacon;
import org.bukkit.block.BlockState;

public record Chunk(World world, int x, int z) {

    public BlockState[] getTileEntities() {
        // Gives only beacons, unlike Paper, which returns every tile entity in the chunk.
        return world.blocks.values().stream()
                .map(block -> block.getState())
                .filter(state -> state instanceof Beacon && state.getX() >> 4 == x && state.getZ() >> 4 == z)
                .toArray(BlockState[]::new);
    }
}
