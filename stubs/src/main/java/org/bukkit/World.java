// Stand-in for Paper's World.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class World {

    private final Server server;
    private final Key key;
    final Map<Location, Block> blocks = new HashMap<>();
    final Set<Chunk> loadedChunks = new HashSet<>();
    final List<LivingEntity> livingEntities = new ArrayList<>();
    public final List<Map.Entry<Location, Sound>> playedSounds = new ArrayList<>();

    World(Server server, String name) {
        this.server = server;
        this.key = Key.key(name);
    }

    public Key key() {
        return key;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Location(this, x, y, z), Block::new);
    }

    public Block getHighestBlockAt(Location location) {
        int y = getMaxHeight() - 1;
        while (y > -64 && getBlockAt(location.getBlockX(), y, location.getBlockZ()).getType() == Material.AIR) {
            y--;
        }
        return getBlockAt(location.getBlockX(), y, location.getBlockZ());
    }

    /**
     * Fixed at 320 for both worlds, and getHighestBlockAt stops at -64; Paper gives each dimension
     * its own limits, such as 0 to 256 in the nether.
     */
    public int getMaxHeight() {
        return 320;
    }

    /**
     * Only records the location and sound; volume and pitch are ignored and no player hears it.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playedSounds.add(Map.entry(location, sound));
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.toArray(new Chunk[0]);
    }

    public void loadChunk(int x, int z) throws Exception {
        loadedChunks.add(new Chunk(this, x, z));
        server.callEvent(new ChunkLoadEvent(new Chunk(this, x, z)));
    }

    public void unloadChunk(int x, int z) throws Exception {
        server.callEvent(new ChunkUnloadEvent(new Chunk(this, x, z)));
        loadedChunks.remove(new Chunk(this, x, z));
    }

    public void placeBlock(int x, int y, int z, Material type) throws Exception {
        getBlockAt(x, y, z).setType(type);
        server.callEvent(new BlockPlaceEvent(getBlockAt(x, y, z)));
    }

    public void breakBlock(int x, int y, int z) throws Exception {
        server.callEvent(new BlockBreakEvent(getBlockAt(x, y, z)));
        getBlockAt(x, y, z).setType(Material.AIR);
    }

    public <T extends LivingEntity> T spawn(Location location, Class<T> type) throws Exception {
        T livingEntity = type.getDeclaredConstructor().newInstance();
        livingEntity.teleport(location);
        livingEntities.add(livingEntity);
        return livingEntity;
    }
}
