// Stand-in for Paper's Material.
package org.bukkit;

import java.util.Arrays;

public enum Material {
    AIR,
    BEACON,
    BEDROCK,
    STONE,
    IRON_BLOCK,
    GOLD_BLOCK,
    EMERALD_BLOCK,
    DIAMOND_BLOCK,
    NETHERITE_BLOCK;

    public boolean isOccluding() {
        return this != AIR && this != BEACON;
    }

    /**
     * Compares names ignoring case only; Paper's matchMaterial also accepts forms such as a
     * minecraft: prefix.
     */
    public static Material matchMaterial(String name) {
        return Arrays.stream(values()).filter(material -> material.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
