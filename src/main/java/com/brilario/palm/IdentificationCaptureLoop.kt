package com.brilario.palm

import com.brilario.benchmark.MetricsTracker
import com.solderex.palmvein.callback.IdentifyListener
import com.solderex.palmvein.device.LEDColor
import com.solderex.palmvein.device.SDPVDeviceConstant
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

internal class IdentificationCaptureLoop(
    private val identificationComplete: AtomicReference<Boolean?>,
    private val manager: PalmVeinManager,
    private val sensorFeedback: SensorFeedbackListener?,
    private val continuation: CancellableContinuation<Result<String?>>,
) : Runnable {
    override fun run() {
        var attempts = 0
        var consecutiveFailures = 0
        val maxAttempts = 60

        try {
            while (identificationComplete.get() != true && attempts < maxAttempts) {
                attempts++
                MetricsTracker.beginSpan("captureImage")
                val captureResult = manager.unifiedAPI.captureImageEx()
                MetricsTracker.endSpan("captureImage")

                when (captureResult.resultCode) {
                    SDPVDeviceConstant.RETURN_DEVICE_ERROR_DEVICE_NOT_TRIGGERED -> {
                        sensorFeedback?.onSensorStatus(SensorStatus(false, false, false, "Place your hand above the sensor", DistanceState.UNKNOWN))
                    }
                    0 -> {
                        val data = captureResult.data
                        val image = data?.image
                        if (image != null) {
                            MetricsTracker.beginSpan("detectRoi")
                            val roiResult = manager.unifiedAPI.detectRoi(image)
                            MetricsTracker.endSpan("detectRoi")

                            if (roiResult.resultCode == 0) {
                                consecutiveFailures = 0
                                val imageRoi = roiResult.data?.imageRoi
                                if (imageRoi != null) {
                                    sensorFeedback?.onSensorStatus(SensorStatus(true, true, true, "Perfect! Hold steady...", DistanceState.OPTIMAL))
                                    MetricsTracker.beginSpan("identifyFeature")
                                    manager.unifiedAPI.identifyFeature(imageRoi, object : IdentifyListener {
                                        override fun identifyResult(code: Int, msg: String?, palmToken: String?) {
                                            MetricsTracker.endSpan("identifyFeature")
                                            if (!identificationComplete.compareAndSet(false, true)) return
                                            if (code == 0) {
                                                Timber.d("Identification successful")
                                                manager.unifiedAPI.lightLed(LEDColor.LED_GREEN, 1000L)
                                                continuation.resume(Result.success(palmToken))
                                            } else {
                                                Timber.d("Identification failed: $msg")
                                                manager.unifiedAPI.lightLed(LEDColor.LED_RED, 1000L)
                                                continuation.resume(Result.success(null))
                                            }
                                        }
                                    })
                                    Thread.sleep(500L)
                                    if (identificationComplete.get() == true) break
                                }
                            } else {
                                consecutiveFailures++
                                // Repeated ROI failures are reported as the hand being too far away
                                val distanceState = if (consecutiveFailures > 5) DistanceState.TOO_FAR else DistanceState.TOO_CLOSE
                                sensorFeedback?.onSensorStatus(SensorStatus(true, false, false, "Adjust hand position - center your palm", distanceState))
                            }
                        }
                    }
                    else -> {
                        sensorFeedback?.onSensorStatus(SensorStatus(false, false, false, "Move hand slightly away from sensor", DistanceState.TOO_CLOSE))
                    }
                }
                Thread.sleep(100L)
            }

            if (identificationComplete.compareAndSet(false, true)) {
                continuation.resume(Result.failure(Exception("Identification timeout")))
            }
        } catch (e: Exception) {
            if (identificationComplete.compareAndSet(false, true)) {
                Timber.e(e, "Exception during identification")
                continuation.resume(Result.failure(e))
            }
        }
    }
}
