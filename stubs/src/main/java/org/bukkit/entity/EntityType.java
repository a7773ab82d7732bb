// Stand-in for Paper's EntityType.
package org.bukkit.entity;

import java.util.Arrays;

public enum EntityType {
    PLAYER,
    WOLF;

    public static EntityType fromName(String name) {
        return Arrays.stream(values()).filter(type -> type.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
