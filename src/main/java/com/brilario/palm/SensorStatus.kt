/*
 * Immutable palm-sensor snapshot with guidance text; distanceState defaults to UNKNOWN when
 * omitted.
 */
package com.brilario.palm

data class SensorStatus(
    val sensorActive: Boolean,
    val palmDetected: Boolean,
    val qualitySufficient: Boolean,
    val userGuidance: String,
    val distanceState: DistanceState = DistanceState.UNKNOWN
)
