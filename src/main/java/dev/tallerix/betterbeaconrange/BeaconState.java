/*
 * Lists the three beam states that a beacon check can produce.
 */
package dev.tallerix.betterbeaconrange;

enum BeaconState {
    ACTIVE,
    INACTIVE,
    HIDDEN_BEAM
}
