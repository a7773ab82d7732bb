// Stand-in for Paper's Sound.
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_ACTIVATE,
    BLOCK_BEACON_AMBIENT,
    BLOCK_BEACON_DEACTIVATE
}
