package com.brilario.ui

import com.brilario.R
import com.brilario.awaitDialogMessage
import com.brilario.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithVersionAndDisconnectedScannerAndRefusesToScan() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<android.widget.TextView>(R.id.tvDeviceStatus)!!
        // Waits until the startup check reports the scanner as disconnected before pressing
        // anything.
        idleUntil { status.text == activity.getString(R.string.settings_device_disconnected) }

        assertEquals("RMOZ Pay USB v1.0.0", activity.findViewById<android.widget.TextView>(R.id.tvVersion)!!.text)
        activity.findViewById<android.view.View>(R.id.btnRegister)!!.performClick()
        // Both Register and Pay refuse with the same message while no scanner is connected.
        assertTrue(awaitDialogMessage("No scanner connected").startsWith("No scanner connected"))
        activity.findViewById<android.view.View>(R.id.btnPay)!!.performClick()
        awaitDialogMessage("No scanner connected")
    }
}
