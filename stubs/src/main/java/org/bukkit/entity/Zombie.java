// Stand-in for Paper's Zombie.
package org.bukkit.entity;

public class Zombie extends LivingEntity implements Enemy {
}
