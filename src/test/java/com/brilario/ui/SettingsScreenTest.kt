package com.brilario.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import com.brilario.initializeScannerBehindLicence
import com.brilario.latestDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun nodeDialogShowsTheExplorerFieldOnlyOnPrivateNetAndRequiresANodeUrl() {
        val prefs = app().preferencesManager
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun openNodeDialog(): Dialog {
            settings.findViewById<View>(R.id.btnConfigureNode).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return latestDialog()!!
        }
        fun Dialog.visibility(id: Int) = findViewById<View>(id).visibility

        // On the default network, the explorer field and its hint are hidden. button2 is the
        // dialog's negative button, so this closes the dialog without saving.
        var dialog = openNodeDialog()
        assertEquals(View.GONE, dialog.visibility(R.id.tilExplorerUrl))
        assertEquals(View.GONE, dialog.visibility(R.id.tvExplorerHint))
        clickDialogButton(android.R.id.button2)

        // The network type is set before the dialog opens, because the dialog's field visibility
        // is checked only once it is shown.
        prefs.networkType = "privatenet"
        dialog = openNodeDialog()
        assertEquals(View.VISIBLE, dialog.visibility(R.id.tilExplorerUrl))
        assertEquals(View.VISIBLE, dialog.visibility(R.id.tvExplorerHint))
        // With an empty node URL, the save is refused.
        dialog.findViewById<EditText>(R.id.etNodeUrl).setText("")
        dialog.findViewById<EditText>(R.id.etNodePort).setText("9999")
        dialog.findViewById<EditText>(R.id.etExplorerUrl).setText("https://explorer.test/tx/")
        clickDialogButton()
        awaitDialogMessage("Node URL is required")
        // None of the entered values is stored: the port stays 8081, the explorer URL stays empty
        // and rmozPort is unchanged.
        assertEquals("8081", prefs.getNetworkNodePort("privatenet"))
        assertEquals("", prefs.getPrivateNetExplorerUrl())
        assertEquals("8081", prefs.rmozPort)
    }

    @Test
    fun clearAllDataClearsPalmTemplatesAndPreferencesOnlyOnceTheCachePoolRuns() {
        val prefs = app().preferencesManager
        prefs.saveUser("u1", "RMZ1X", "hex", "key", "seed", "Alice", "555", "palm-u1")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun clearAll() {
            settings.findViewById<View>(R.id.btnClearAllData).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            clickDialogButton()
        }

        // Without an initialised scanner, clearing the palm templates fails, and the user must
        // survive that failure.
        clearAll()
        awaitDialogMessage("Failed to clear palm templates")
        assertEquals(true, prefs.userExists("u1"))

        initializeScannerBehindLicence()
        // The user is only removed once the scanner is running and holds a template to clear.
        app().palmVeinManager.addTemplate("palm-u1", ByteArray(22528) { 1 })
        clearAll()
        awaitDialogMessage("All data cleared successfully")
        assertEquals(0, app().palmVeinManager.getPalmCount())
        assertEquals(false, prefs.userExists("u1"))
        assertEquals("0 registered users", settings.text(R.id.tvUserCount))
    }
}
