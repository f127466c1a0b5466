/*
 * Enumerates four distance categories, with UNKNOWN available when no classification applies.
 */
package com.brilario.palm

enum class DistanceState {
    UNKNOWN,
    TOO_FAR,
    OPTIMAL,
    TOO_CLOSE
}
