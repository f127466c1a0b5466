package com.brilario.palm

import com.brilario.benchmark.MetricsTracker
import com.solderex.palmvein.bean.EnrollPicture
import com.solderex.palmvein.device.SDPVDeviceConstant
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

internal class EnrollmentCaptureLoop(
    private val enrollmentComplete: AtomicReference<Boolean?>,
    private val manager: PalmVeinManager,
    private val sensorFeedback: SensorFeedbackListener?,
    private val continuation: CancellableContinuation<Result<String>>
) : Runnable {
    override fun run() {
        var attempts = 0
        val maxAttempts = 150
        var consecutiveFailures = 0

        try {
            while (enrollmentComplete.get() != true && attempts < maxAttempts) {
                attempts++

                MetricsTracker.beginSpan("captureImage")
                val captureResult = manager.unifiedAPI.captureImageEx()
                MetricsTracker.endSpan("captureImage")

                when (captureResult.resultCode) {
                    SDPVDeviceConstant.RETURN_DEVICE_ERROR_DEVICE_NOT_TRIGGERED -> {
                        sensorFeedback?.onSensorStatus(SensorStatus(false, false, false, "Place your hand above the sensor", DistanceState.UNKNOWN))
                        Timber.d("Device not triggered, waiting for palm...")
                    }
                    0 -> {
                        val data = captureResult.data
                        val image = data?.image
                        if (image != null) {
                            MetricsTracker.beginSpan("detectRoi")
                            val roiResult = manager.unifiedAPI.detectRoi(image)
                            MetricsTracker.endSpan("detectRoi")

                            if (roiResult.resultCode == 0) {
                                val roiData = roiResult.data
                                val imageRoi = roiData?.imageRoi
                                if (imageRoi != null) {
                                    sensorFeedback?.onSensorStatus(SensorStatus(true, true, true, "Perfect! Hold steady...", DistanceState.OPTIMAL))
                                    val enrollImage = EnrollPicture(imageRoi, image)
                                    MetricsTracker.beginSpan("enroll")
                                    manager.unifiedAPI.enroll(enrollImage)
                                    MetricsTracker.endSpan("enroll")
                                    Timber.d("Enrollment image sent, attempt $attempts")
                                } else {
                                    Timber.d("ROI image is null")
                                }
                                consecutiveFailures = 0
                            } else {
                                consecutiveFailures++
                                // Repeated ROI failures are reported as the hand being too far away
                                val distanceState = if (consecutiveFailures > 5) DistanceState.TOO_FAR else DistanceState.TOO_CLOSE
                                sensorFeedback?.onSensorStatus(SensorStatus(true, false, false, "Adjust hand position - center your palm", distanceState))
                                Timber.d("ROI detection failed: ${roiResult.messageTip_en}")
                            }
                        }
                    }
                    else -> {
                        sensorFeedback?.onSensorStatus(SensorStatus(false, false, false, "Move hand slightly away from sensor", DistanceState.TOO_CLOSE))
                        Timber.w("Image capture error (${captureResult.resultCode}): ${captureResult.messageTip_en}")
                    }
                }
                Thread.sleep(500L)
            }

            if (enrollmentComplete.compareAndSet(false, true)) {
                manager.unifiedAPI.setEnrollListener(null)
                continuation.resume(Result.failure(Exception("Enrollment timeout - max captures reached")))
            }
        } catch (e: Exception) {
            if (enrollmentComplete.compareAndSet(false, true)) {
                manager.unifiedAPI.setEnrollListener(null)
                Timber.e(e, "Exception during enrollment capture loop")
                continuation.resume(Result.failure(e))
            }
        }
    }
}
