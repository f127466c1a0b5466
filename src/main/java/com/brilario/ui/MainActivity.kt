/*
 * Runs the home screen: it sends taps to the register, pay, history and settings screens, starts
 * palm scanner setup, and shows scanner and network status. onCreate binds the layout, creates a
 * NetworkMonitor, wires the buttons and launches device initialization in lifecycleScope. onResume
 * tries initialization again when no scanner is connected, then makes this activity the monitor's
 * listener and starts it; onPause clears the listener and stops it. The register and pay buttons
 * check the scanner connection when tapped, so a failed initialization blocks only those two
 * screens. Network callbacks update both the latency label and the four signal bar views.
 */
package com.brilario.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.databinding.ActivityMainBinding
import com.brilario.network.NetworkMonitor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : AppCompatActivity(), NetworkMonitor.NetworkStatusListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var app: BrilaRioApplication
    private lateinit var networkMonitor: NetworkMonitor
    /**
     * Holds the initialization coroutine so that a second call does not launch another one while
     * the first is still active. The job lives in lifecycleScope and is cancelled when the
     * activity is destroyed.
     */
    private var initJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = application as BrilaRioApplication
        networkMonitor = NetworkMonitor(this)

        setupViews()
        initializeDevice()
    }

    private fun setupViews() {
        // Version
        try {
            // The package lookup can throw, and then the label shows the app name without a
            // version.
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            binding.tvVersion.text = "RMOZ Pay USB v$versionName"
        } catch (_: Exception) {
            binding.tvVersion.text = "RMOZ Pay USB"
        }

        // The connection is checked on each tap, not cached from initialization, so a scanner
        // unplugged later is caught here.
        binding.btnRegister.setOnClickListener {
            if (app.palmVeinManager.isDeviceConnected()) {
                startActivity(Intent(this, RegisterActivity::class.java))
            } else {
                showError("No scanner connected. Please connect the palm scanner via USB and try again.")
            }
        }

        binding.btnPay.setOnClickListener {
            if (app.palmVeinManager.isDeviceConnected()) {
                startActivity(Intent(this, PaymentActivity::class.java))
            } else {
                showError("No scanner connected. Please connect the palm scanner via USB and try again.")
            }
        }

        binding.btnHistory.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    private fun initializeDevice() {
        // On first launch, onCreate and onResume both reach this method before the scanner
        // connects, so this guard keeps the onResume call from starting a second job.
        if (initJob?.isActive == true) return
        // Request USB permission first
        app.requestUSBPermission()
        showLoading(true)
        initJob = lifecycleScope.launch {
            delay(500)
            val result = app.palmVeinManager.initializeDevice()
            showLoading(false)

            // A failure only changes the status label and logs the message, which falls back to
            // the device_init_failed string when the error has none. No dialog is shown.
            result.fold(
                onSuccess = {
                    updateDeviceStatus(true)
                    Timber.d("Device initialized successfully")
                },
                onFailure = { error ->
                    updateDeviceStatus(false)
                    val msg = error.message ?: getString(R.string.device_init_failed)
                    Timber.w("Device init: $msg")
                }
            )
        }
    }

    private fun updateDeviceStatus(connected: Boolean) {
        binding.tvDeviceStatus.text = if (connected) {
            getString(R.string.settings_device_connected)
        } else {
            getString(R.string.settings_device_disconnected)
        }
        binding.tvDeviceStatus.setTextColor(
            getColor(if (connected) R.color.success else R.color.error)
        )
    }

    // Network Monitor Callbacks
    override fun onNetworkStatusChanged(status: NetworkMonitor.NetworkStatus) {
        updateSignalBars(status.quality)
        binding.tvNetworkStatus.text = when {
            !status.isConnected -> "Offline"
            // When the device is connected but latencyMs is 0 or negative, no latency has been
            // measured, so the label shows "--".
            status.latencyMs > 0 -> "${status.latencyMs}ms"
            else -> "--"
        }
        // EXCELLENT and GOOD share the success color, while the bar drawables below still tell
        // them apart.
        val textColor = when (status.quality) {
            NetworkMonitor.SignalQuality.EXCELLENT -> R.color.success
            NetworkMonitor.SignalQuality.GOOD -> R.color.success
            NetworkMonitor.SignalQuality.FAIR -> R.color.warning
            NetworkMonitor.SignalQuality.POOR -> R.color.error
            NetworkMonitor.SignalQuality.NO_SIGNAL -> R.color.text_tertiary
        }
        binding.tvNetworkStatus.setTextColor(ContextCompat.getColor(this, textColor))
    }

    private fun updateSignalBars(quality: NetworkMonitor.SignalQuality) {
        val bars = quality.bars
        val barViews = listOf(
            binding.signalBar1,
            binding.signalBar2,
            binding.signalBar3,
            binding.signalBar4
        )
        val activeDrawable = when (quality) {
            NetworkMonitor.SignalQuality.EXCELLENT -> R.drawable.signal_bar_excellent
            NetworkMonitor.SignalQuality.GOOD -> R.drawable.signal_bar_good
            NetworkMonitor.SignalQuality.FAIR -> R.drawable.signal_bar_fair
            NetworkMonitor.SignalQuality.POOR -> R.drawable.signal_bar_poor
            NetworkMonitor.SignalQuality.NO_SIGNAL -> R.drawable.signal_bar_inactive
        }
        // Bars fill from the left. For example, when quality.bars is 2, views 0 and 1 get the
        // quality's drawable and views 2 and 3 get the inactive one. Any count of 4 or more lights
        // all four bars.
        barViews.forEachIndexed { index, view ->
            if (index < bars) {
                view.setBackgroundResource(activeDrawable)
            } else {
                view.setBackgroundResource(R.drawable.signal_bar_inactive)
            }
        }
    }

    private fun showLoading(show: Boolean) {
        binding.loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }

    override fun onResume() {
        super.onResume()
        // When the scanner is already connected, initialization is skipped and only the label is
        // refreshed.
        if (!app.palmVeinManager.isDeviceConnected()) {
            initializeDevice()
        } else {
            updateDeviceStatus(true)
        }
        // The listener is set before start and pingNow, so any status they report right away can
        // reach this activity.
        networkMonitor.setListener(this)
        networkMonitor.start()
        networkMonitor.pingNow()
    }

    override fun onPause() {
        super.onPause()
        // The listener is cleared while the activity is paused, so the monitor stops calling it to
        // update views.
        networkMonitor.setListener(null)
        networkMonitor.stop()
    }
}
