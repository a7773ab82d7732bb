// Stand-in for Paper's PotionEffect.
package org.bukkit.potion;

public record PotionEffect(String type) {
}
