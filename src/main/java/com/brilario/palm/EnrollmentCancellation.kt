package com.brilario.palm

import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

internal class EnrollmentCancellation(
    private val enrollmentComplete: AtomicReference<Boolean?>,
    private val manager: PalmVeinManager
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        enrollmentComplete.set(true)
        manager.unifiedAPI.setEnrollListener(null)
        Timber.d("Enrollment cancelled")
    }
}
