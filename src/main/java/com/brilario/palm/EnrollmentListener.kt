package com.brilario.palm

import com.brilario.benchmark.MetricsTracker
import com.solderex.palmvein.bean.EnrollResult
import com.solderex.palmvein.bean.UnifiedMsg
import com.solderex.palmvein.callback.PalmEnroll
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class EnrollmentListener internal constructor(
    private val enrollmentComplete: AtomicReference<Boolean?>,
    private val manager: PalmVeinManager,
    private val continuation: CancellableContinuation<Result<String>>,
    private val palmId: String?,
    private val onProgress: (Int, Int) -> Unit
) : PalmEnroll {
    override fun enrollComplete(enrollResult: EnrollResult) {
        if (!enrollmentComplete.compareAndSet(false, true)) return
        manager.unifiedAPI.setEnrollListener(null)
        try {
            val tmpl = enrollResult.tmpl
            if (tmpl == null) {
                continuation.resume(Result.failure(Exception("Template is null")))
                return
            }
            manager.lastEnrolledTemplate = tmpl
            MetricsTracker.beginSpan("insertPalm")
            val result = if (palmId != null) {
                manager.unifiedAPI.insertPalm(tmpl, palmId)!!
            } else {
                manager.unifiedAPI.insertPalm(tmpl)!!
            }
            MetricsTracker.endSpan("insertPalm")

            if (result.resultCode == 0) {
                val palmToken = result.data
                if (palmToken != null) {
                    Timber.d("Registration successful")
                    continuation.resume(Result.success(palmToken))
                } else {
                    continuation.resume(Result.failure(Exception("Palm token is null")))
                }
            } else {
                Timber.e("Failed to insert template: ${result.messageTip}")
                continuation.resume(Result.failure(Exception(result.messageTip ?: "Failed to store template")))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in enrollComplete")
            continuation.resume(Result.failure(e))
        }
    }

    override fun enrollFail(enrollMsg: UnifiedMsg<Void>) {
        if (!enrollmentComplete.compareAndSet(false, true)) return
        manager.unifiedAPI.setEnrollListener(null)
        Timber.e("Enrollment failed: ${enrollMsg.messageTip}")
        continuation.resume(Result.failure(Exception(enrollMsg.messageTip ?: "Enrollment failed")))
    }

    override fun enrollTimes(enrollTimes: Int, videoPlayId: Int) {
        onProgress(enrollTimes, 10)
        Timber.d("Enrollment progress: $enrollTimes/10")
    }

    override fun enrollTips(tipCode: String) {
        Timber.d("Enrollment tip: $tipCode")
    }
}
