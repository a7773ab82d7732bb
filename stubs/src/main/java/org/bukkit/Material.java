// Stand-in for Paper's Material.
package org.bukkit;

import java.util.Arrays;
import java.util.Locale;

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

    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
        return Arrays.stream(values()).filter(material -> material.name().equals(key)).findFirst().orElse(null);
    }
}
