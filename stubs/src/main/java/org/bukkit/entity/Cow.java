// Stand-in for Paper's Cow.
package org.bukkit.entity;

public class Cow extends LivingEntity implements Animals {
}
