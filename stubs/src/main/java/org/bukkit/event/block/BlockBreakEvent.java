// Stand-in for Paper's BlockBreakEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public record BlockBreakEvent(Block getBlock) {
}
