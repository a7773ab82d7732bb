// Stand-in for Paper's Pillager.
package org.bukkit.entity;

public class Pillager extends LivingEntity implements Raider {
}
