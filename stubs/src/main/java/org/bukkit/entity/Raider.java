// Stand-in for Paper's Raider.
package org.bukkit.entity;

public interface Raider extends Enemy {
}
