package com.brilario

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import com.brilario.data.cloud.CloudApiClient
import com.brilario.data.cloud.CloudPalmManager
import com.brilario.data.local.PreferencesManager
import com.brilario.palm.PalmVeinManager
import com.brilario.rmoz.RmozManager
import timber.log.Timber

/**
 * The application: holds the palm scanner, settings, RMOZ node and cloud palm server clients.
 */
class BrilaRioApplication : Application() {

    companion object {
        private const val ACTION_USB_PERMISSION = "com.brilario.USB_PERMISSION"
    }

    lateinit var palmVeinManager: PalmVeinManager
        private set
    lateinit var preferencesManager: PreferencesManager
        private set
    lateinit var rmozManager: RmozManager
        private set
    var cloudPalmManager: CloudPalmManager? = null
        private set

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        preferencesManager = PreferencesManager(this)
        palmVeinManager = PalmVeinManager(this)
        initializeRmozManager()
    }

    /**
     * (Re)create the RMOZ node client from the saved node URL, API token and port.
     */
    fun initializeRmozManager() {
        rmozManager = RmozManager(
            preferencesManager.rmozNodeUrl,
            preferencesManager.rmozApiToken,
            preferencesManager.rmozPort
        )
        Timber.d("RMOZ manager initialized: ${preferencesManager.rmozNodeUrl}:${preferencesManager.rmozPort}")
    }

    /**
     * (Re)create the cloud palm server client for the saved server URL.
     */
    fun initializeCloudClient() {
        cloudPalmManager = CloudPalmManager(CloudApiClient(preferencesManager.serverUrl))
        Timber.d("Cloud client initialized: ${preferencesManager.serverUrl}")
    }

    /**
     * Ask the user for permission to use each attached USB device.
     */
    fun requestUSBPermission() {
        val usbManager = getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
        val permissionIntent = PendingIntent.getBroadcast(
            this, 0, Intent(ACTION_USB_PERMISSION).setPackage(packageName), PendingIntent.FLAG_IMMUTABLE
        )
        for (device in usbManager.deviceList.values) {
            if (!usbManager.hasPermission(device)) {
                usbManager.requestPermission(device, permissionIntent)
            }
        }
    }
}
