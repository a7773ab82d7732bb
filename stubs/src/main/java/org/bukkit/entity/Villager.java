// Stand-in for Paper's Villager.
package org.bukkit.entity;

public class Villager extends LivingEntity implements AbstractVillager {
}
