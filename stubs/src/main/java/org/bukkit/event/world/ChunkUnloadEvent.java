// Stand-in for Paper's ChunkUnloadEvent.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public record ChunkUnloadEvent(Chunk getChunk) {
}
