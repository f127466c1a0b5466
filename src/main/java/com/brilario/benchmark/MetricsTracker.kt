package com.brilario.benchmark

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * Times flows (a whole user operation) and spans (a step inside one) and logs them through Timber.
 */
object MetricsTracker {

    private val flowStarts = ConcurrentHashMap<String, Long>()
    private val spanStarts = ConcurrentHashMap<String, Long>()

    fun beginFlow(name: String) {
        flowStarts[name] = SystemClock.elapsedRealtime()
        Timber.d("[metrics] flow $name started")
    }

    fun endFlow(name: String) {
        val start = flowStarts.remove(name) ?: return
        Timber.d("[metrics] flow $name took ${SystemClock.elapsedRealtime() - start}ms")
    }

    fun beginSpan(name: String) {
        spanStarts[name] = SystemClock.elapsedRealtime()
    }

    fun endSpan(name: String) {
        val start = spanStarts.remove(name) ?: return
        Timber.d("[metrics] span $name took ${SystemClock.elapsedRealtime() - start}ms")
    }

    fun mark(name: String) {
        Timber.d("[metrics] mark $name")
    }
}
