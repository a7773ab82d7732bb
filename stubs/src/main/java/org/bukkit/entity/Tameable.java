// Stand-in for Paper's Tameable.
package org.bukkit.entity;

public interface Tameable extends Animals {

    boolean isTamed();
}
