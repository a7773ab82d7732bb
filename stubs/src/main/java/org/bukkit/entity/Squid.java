// Stand-in for Paper's Squid.
package org.bukkit.entity;

public class Squid extends LivingEntity implements WaterMob {
}
