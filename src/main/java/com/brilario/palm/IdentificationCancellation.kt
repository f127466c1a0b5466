package com.brilario.palm

import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

internal class IdentificationCancellation(private val identificationComplete: AtomicReference<Boolean?>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        identificationComplete.set(true)
        Timber.d("Identification cancelled")
    }
}
