// Stand-in for Paper's WaterMob.
package org.bukkit.entity;

public interface WaterMob {
}
