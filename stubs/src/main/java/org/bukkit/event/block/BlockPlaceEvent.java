// Stand-in for Paper's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public record BlockPlaceEvent(Block getBlock) {
}
