/*
 * Single-method callback interface through which implementers receive SensorStatus values.
 */
package com.brilario.palm

interface SensorFeedbackListener {
    fun onSensorStatus(status: SensorStatus)
}
