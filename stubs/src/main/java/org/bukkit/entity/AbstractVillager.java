// Stand-in for Paper's AbstractVillager.
package org.bukkit.entity;

public interface AbstractVillager {
}
