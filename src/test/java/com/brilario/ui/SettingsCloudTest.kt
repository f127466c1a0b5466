package com.brilario.ui

import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import com.brilario.latestDialog
import com.brilario.stubs.CloudPalmServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsCloudTest {

    @Test
    fun cloudModeSwitchAndServerConfiguration() {
        val server = CloudPalmServer.start(0)
        try {
            val prefs = app().preferencesManager
            // This address only appears in the status line. The test never connects to it.
            prefs.serverUrl = "http://127.0.0.1:1"
            val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            val status = activity.findViewById<TextView>(R.id.tvCloudModeStatus)
            val switch = activity.findViewById<CompoundButton>(R.id.switchCloudMode)
            val configure = activity.findViewById<android.view.View>(R.id.btnConfigureServer)
            assertEquals("Local mode (offline)", status.text.toString())
            assertFalse(configure.isEnabled)

            switch.performClick()
            awaitDialogMessage("Cloud mode enabled")
            clickDialogButton()
            assertTrue(prefs.isCloudModeEnabled)
            assertEquals("Cloud mode: http://127.0.0.1:1", status.text.toString())
            assertTrue(configure.isEnabled)

            fun saveServer(url: String, port: String = "") {
                configure.performClick()
                // The server dialog reuses the merchant dialog's fields: the URL goes in
                // etMerchantName and the port in etMerchantAddress.
                latestDialog()!!.findViewById<EditText>(R.id.etMerchantName)!!.setText(url)
                latestDialog()!!.findViewById<EditText>(R.id.etMerchantAddress)!!.setText(port)
                clickDialogButton()
            }
            saveServer("127.0.0.1")
            awaitDialogMessage("Server configured: http://127.0.0.1:8080")
            clickDialogButton()
            // A URL that carries its own port is kept as is when the port field is empty.
            saveServer("http://127.0.0.1:9999")
            assertEquals("http://127.0.0.1:9999", prefs.serverUrl)
            clickDialogButton()
            // An empty URL is refused even with a port, and the saved URL stays at 9999.
            saveServer("", "8080")
            awaitDialogMessage("Server URL is required")
            clickDialogButton()
            assertEquals("Cloud mode: http://127.0.0.1:9999", status.text.toString())

            // The scheme is added, and the port comes from the field.
            saveServer("127.0.0.1", server.port().toString())
            assertEquals("http://127.0.0.1:${server.port()}", prefs.serverUrl)
            clickDialogButton()
            saveServer(prefs.serverUrl, server.port().toString())  // the field opens with the saved URL
            assertEquals("http://127.0.0.1:${server.port()}", prefs.serverUrl)
            // The cloud manager now reaches the stub server.
            assertTrue(runBlocking { app().cloudPalmManager!!.testConnection() })
            clickDialogButton()

            switch.performClick()
            awaitDialogMessage("Local mode enabled")
            assertFalse(prefs.isCloudModeEnabled)
            assertEquals("Local mode (offline)", status.text.toString())
            assertFalse(configure.isEnabled)
        } finally {
            server.stop()
        }
    }
}
