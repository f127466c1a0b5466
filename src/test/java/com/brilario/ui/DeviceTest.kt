package com.brilario.ui

import android.view.View
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.idleUntil
import com.brilario.stubs.PalmScannerStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    @Test
    fun pluggedInScannerStaysDisconnectedWithoutTheLicence() {
        // The scanner is attached, but no licence file exists yet, so it must stay disconnected.
        PalmScannerStandIn.plugIn(app())
        val disconnected = app().getString(R.string.settings_device_disconnected)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the startup device check to finish: the status is set and the overlay is
        // hidden.
        idleUntil { main.text(R.id.tvDeviceStatus) == disconnected && main.findViewById<View>(R.id.loadingOverlay).visibility == View.GONE }

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(disconnected, settings.text(R.id.tvDeviceStatus))
        settings.findViewById<View>(R.id.btnReconnectDevice).performClick()
        // With no license.dat present, reconnecting fails at the copy step.
        awaitDialogMessage("Failed to reconnect: Failed to copy license file")

        // Once a file with the wrong content exists, reconnecting gets past the copy and fails the
        // licence check instead.
        File(app().filesDir, "license.dat").writeText("not the vendor's licence")
        settings.findViewById<View>(R.id.btnReconnectDevice).performClick()
        awaitDialogMessage("Failed to reconnect: License is invalid")
        assertEquals(disconnected, settings.text(R.id.tvDeviceStatus))
    }
}
