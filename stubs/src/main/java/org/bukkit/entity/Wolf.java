// Stand-in for Paper's Wolf.
package org.bukkit.entity;

public class Wolf extends LivingEntity implements Tameable {

    private boolean tamed;

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }
}
