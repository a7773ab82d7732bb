// Stand-in for Paper's Enemy.
package org.bukkit.entity;

public interface Enemy {
}
