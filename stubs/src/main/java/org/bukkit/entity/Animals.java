// Stand-in for Paper's Animals.
package org.bukkit.entity;

public interface Animals {
}
