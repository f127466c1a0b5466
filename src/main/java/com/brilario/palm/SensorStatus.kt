package com.brilario.palm

data class SensorStatus(
    val palmDetected: Boolean,
    val roiDetected: Boolean,       // ROI = Region Of Interest
    val qualityGood: Boolean,
    val statusMessage: String,
    val distanceState: DistanceState = DistanceState.UNKNOWN
)
