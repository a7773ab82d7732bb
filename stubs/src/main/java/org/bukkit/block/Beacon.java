// Stand-in for Paper's Beacon.
package org.bukkit.block;

import org.bukkit.potion.PotionEffect;

public class Beacon extends BlockState {

    private double effectRange = -1;
    private int tier;
    private PotionEffect primaryEffect;
    private PotionEffect secondaryEffect;

    Beacon(Block block) {
        super(block);
    }

    public double getEffectRange() {
        return effectRange < 0 ? 10 + 10 * tier : effectRange;
    }

    public void setEffectRange(double effectRange) {
        this.effectRange = effectRange;
    }

    /**
     * Stays at what setTier last stored; Paper works the tier out from the pyramid under the
     * beacon.
     */
    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public PotionEffect getPrimaryEffect() {
        return primaryEffect;
    }

    public void setPrimaryEffect(PotionEffect primaryEffect) {
        this.primaryEffect = primaryEffect;
    }

    public PotionEffect getSecondaryEffect() {
        return secondaryEffect;
    }

    public void setSecondaryEffect(PotionEffect secondaryEffect) {
        this.secondaryEffect = secondaryEffect;
    }
}
