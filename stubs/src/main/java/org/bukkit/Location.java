// Stand-in for Paper's Location.
package org.bukkit;

import java.util.Collection;
import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class Location {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double y() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public void setY(double y) {
        this.y = y;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public boolean isChunkLoaded() {
        return world.loadedChunks.contains(new Chunk(world, getBlockX() >> 4, getBlockZ() >> 4));
    }

    /**
     * Tests only each entity's position against the box, not its bounding box as Paper does.
     */
    public Collection<LivingEntity> getNearbyLivingEntities(double xzRadius, double yRadius) {
        return world.livingEntities.stream().filter(livingEntity -> {
            Location location = livingEntity.getLocation();
            return Math.abs(location.x - x) <= xzRadius && Math.abs(location.z - z) <= xzRadius && Math.abs(location.y - y) <= yRadius;
        }).toList();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Location location && location.world == world && location.x == x && location.y == y && location.z == z;
    }

    @Override
    public int hashCode() {
        // Leaves the world out of the hash, unlike Bukkit's Location; equal locations still hash
        // alike.
        return Objects.hash(x, y, z);
    }
}
