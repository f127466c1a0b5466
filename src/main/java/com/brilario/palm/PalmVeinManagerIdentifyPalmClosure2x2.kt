package com.brilario.palm

import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

internal class PalmVeinManagerIdentifyPalmClosure2x2(private val identificationComplete: AtomicReference<Boolean?>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        identificationComplete.set(true)
        Timber.d("Identification cancelled")
    }
}
