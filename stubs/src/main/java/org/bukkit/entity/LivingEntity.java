// Stand-in for Paper's LivingEntity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class LivingEntity {

    private Location location;
    private final List<PotionEffect> activePotionEffects = new ArrayList<>();

    public EntityType getType() {
        return EntityType.fromName(getClass().getSimpleName());
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location;
    }

    /**
     * Appends on every call, so one effect can pile up; Paper keeps one effect per type.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        return activePotionEffects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return activePotionEffects;
    }
}
