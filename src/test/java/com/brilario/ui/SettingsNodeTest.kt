package com.brilario.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import com.brilario.latestDialog
import com.brilario.stubs.RmozNodeServer
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsNodeTest {

    @Test
    fun choosingANetworkOrSavingANodeRebuildsTheClientAndTestsIt() {
        val node = RmozNodeServer.start(0)
        try {
            // The private net is pointed at the node on its free port, so choosing that network in
            // the dialog connects to it.
            app().preferencesManager.setNetworkNodeConfig("privatenet", "http://127.0.0.1", "${node.port()}", "")
            val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            val initial = app().rmozManager

            activity.findViewById<View>(R.id.btnSelectNetwork)!!.performClick()
            // Idling the main looper lets the dialog opened by the click be shown before
            // latestDialog() looks for it.
            shadowOf(Looper.getMainLooper()).idle()
            latestDialog()!!.findViewById<View>(R.id.rbPrivateNet)!!.performClick()
            clickDialogButton()
            assertTrue(awaitDialogMessage("Node Connected").contains("http://127.0.0.1:${node.port()}"))
            val connected = app().rmozManager
            // A new client object proves that choosing the network rebuilt the client rather than
            // reusing the old one.
            assertNotSame(initial, connected)
            clickDialogButton()

            // Binding port 0 and closing the socket at once gives a free port that nothing listens
            // on, so the connection test must fail.
            val deadPort = ServerSocket(0).use { it.localPort }
            activity.findViewById<View>(R.id.btnConfigureNode)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            latestDialog()!!.findViewById<EditText>(R.id.etNodePort)!!.setText("$deadPort")
            clickDialogButton()
            awaitDialogMessage("Connection Failed")
            // A failed connection test still keeps the saved node: the client is rebuilt with the
            // new URL.
            assertNotSame(connected, app().rmozManager)
            assertEquals("http://127.0.0.1:$deadPort", app().rmozManager.baseUrl)
        } finally {
            node.stop()
        }
    }
}
