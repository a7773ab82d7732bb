// Stand-in for Paper's IronGolem.
package org.bukkit.entity;

public class IronGolem extends LivingEntity {
}
