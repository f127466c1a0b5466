/*
 * Measures reachability and elapsed time by running the system ping binary against a fixed host on
 * an IO coroutine, buckets that time into a SignalQuality, caches it in lastStatus and posts it to
 * a single listener on the main thread. start loops one measurement per interval until stop clears
 * the flag and cancels the job. pingNow runs one extra measurement outside the loop.
 */
package com.brilario.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class NetworkMonitor(private val context: Context) {

    companion object {
        private const val PING_INTERVAL_MS = 10000L // 10 seconds
        private const val PING_TIMEOUT_MS = 5000L

        // Latency thresholds (in ms)
        private const val EXCELLENT_THRESHOLD = 100L
        private const val GOOD_THRESHOLD = 300L
        private const val FAIR_THRESHOLD = 600L
        private const val POOR_THRESHOLD = 1000L
    }

    enum class SignalQuality(val bars: Int, val description: String) {
        EXCELLENT(4, "Excellent"),
        GOOD(3, "Good"),
        FAIR(2, "Fair"),
        POOR(1, "Poor"),
        NO_SIGNAL(0, "No Signal")
    }

    data class NetworkStatus(
        val quality: SignalQuality,
        val latencyMs: Long,
        val isConnected: Boolean,
        val serverUrl: String
    )

    interface NetworkStatusListener {
        fun onNetworkStatusChanged(status: NetworkStatus)
    }

    private var monitorJob: Job? = null
    private var isRunning = false
    private var listener: NetworkStatusListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Placeholder until the first ping completes: disconnected, latency -1, empty server.
     */
    var lastStatus = NetworkStatus(SignalQuality.NO_SIGNAL, -1, false, "")
        private set

    fun setListener(listener: NetworkStatusListener?) {
        this.listener = listener
        // Replays the cached status at once on the caller's thread, not through mainHandler.
        listener?.onNetworkStatusChanged(lastStatus)
    }

    fun start() {
        // Prevents a second concurrent loop when start is called twice.
        if (isRunning) return
        isRunning = true

        monitorJob = CoroutineScope(Dispatchers.IO).launch {
            // Checking isRunning as well lets stop end the loop even before cancellation is
            // observed.
            while (isActive && isRunning) {
                pingServer()
                delay(PING_INTERVAL_MS)
            }
        }
        Timber.d("NetworkMonitor started")
    }

    fun stop() {
        isRunning = false
        monitorJob?.cancel()
        monitorJob = null
        Timber.d("NetworkMonitor stopped")
    }

    fun pingNow() {
        CoroutineScope(Dispatchers.IO).launch {
            pingServer()
        }
    }

    private suspend fun pingServer() {
        try {
            val startTime = System.currentTimeMillis()
            val process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -W 3 8.8.8.8")
            // Blocks this IO thread until ping exits; the measured time includes process startup,
            // not only network round trip.
            val exitCode = process.waitFor()
            process.destroy()
            val latency = System.currentTimeMillis() - startTime

            // A zero exit code means ping got a reply.
            val isConnected = exitCode == 0
            val quality = if (isConnected) {
                when {
                    latency < EXCELLENT_THRESHOLD -> SignalQuality.EXCELLENT
                    latency < GOOD_THRESHOLD -> SignalQuality.GOOD
                    latency < FAIR_THRESHOLD -> SignalQuality.FAIR
                    // For example, 450 ms gives FAIR, while a connected 1200 ms result falls
                    // through to NO_SIGNAL.
                    latency < POOR_THRESHOLD -> SignalQuality.POOR
                    else -> SignalQuality.NO_SIGNAL
                }
            } else {
                SignalQuality.NO_SIGNAL
            }

            val status = NetworkStatus(quality, if (isConnected) latency else -1, isConnected, "8.8.8.8")
            lastStatus = status
            notifyListener(status)

            Timber.d("Ping 8.8.8.8: ${latency}ms - ${quality.description}")
        } catch (e: Exception) {
            // Failure to launch or wait on the process is reported as a disconnected status.
            Timber.w("Ping failed: ${e.message}")
            lastStatus = NetworkStatus(SignalQuality.NO_SIGNAL, -1, false, "8.8.8.8")
            notifyListener(lastStatus)
        }
    }

    private fun notifyListener(status: NetworkStatus) {
        mainHandler.post {
            // The listener is read when the post runs, so a listener set in between receives the
            // update.
            listener?.onNetworkStatusChanged(status)
        }
    }
}
