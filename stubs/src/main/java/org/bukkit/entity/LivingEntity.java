// Stand-in for Paper's LivingEntity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class LivingEntity {

    private Location location;
    private final List<PotionEffect> activePotionEffects = new ArrayList<>();

    public EntityType getType() {
        return EntityType.valueOf(getClass().getSimpleName().replaceAll("(.)([A-Z])", "$1_$2").toUpperCase(Locale.ROOT));
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return activePotionEffects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return activePotionEffects;
    }
}
