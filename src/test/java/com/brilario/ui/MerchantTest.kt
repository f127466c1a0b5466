package com.brilario.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import com.brilario.latestDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MerchantTest {

    private val prefs get() = app().preferencesManager

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun activeMerchantOnPaymentScreen() =
        Robolectric.buildActivity(PaymentActivity::class.java).setup().get().text(R.id.tvActiveMerchant)

    @Test
    fun addRefusesEmptyFieldsAndInvalidAddressesThenSavesAValidMerchant() {
        val settings = settings()
        fun add(name: String, address: String) {
            settings.findViewById<View>(R.id.btnAddMerchant).performClick()
            // Runs the main looper so the dialog is showing before its fields are looked up.
            shadowOf(Looper.getMainLooper()).idle()
            latestDialog()!!.findViewById<EditText>(R.id.etMerchantName).setText(name)
            latestDialog()!!.findViewById<EditText>(R.id.etMerchantAddress).setText(address)
            clickDialogButton()
        }

        // An address of only a space counts as an empty field.
        add("Cafe", " ")
        awaitDialogMessage("Please fill all fields")
        clickDialogButton()
        // Both fields are filled, but the address fails the validity check.
        add("Cafe", "RMZ1NOTANADDRESS")
        awaitDialogMessage("Invalid RMOZ address")
        clickDialogButton()
        add("Cafe", app().rmozManager.createAccount().address)
        awaitDialogMessage("Merchant added successfully")
        assertEquals("1 saved merchants", settings.text(R.id.tvMerchantCount))
    }

    @Test
    fun manageMerchantsSetsThePaymentMerchantAndDeletingItClearsIt() {
        // The comma in the name checks that a stored name containing a comma comes back whole.
        prefs.saveMerchant("Cafe, Bar", app().rmozManager.createAccount().address)
        prefs.saveMerchant("Bakery", app().rmozManager.createAccount().address)
        val settings = settings()
        fun openList(): RecyclerView {
            settings.findViewById<View>(R.id.btnManageMerchants).performClick()
            return settings.follow(MerchantListActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        }

        var list = openList()
        // The list keeps save order, so Bakery is row 1.
        assertEquals("Bakery", list.row(1).findViewById<android.widget.TextView>(R.id.tvMerchantName).text)
        list.row(1).findViewById<View>(R.id.btnSetActive).performClick()
        // Choosing a merchant closes the list.
        assertTrue((list.context as MerchantListActivity).isFinishing)
        assertEquals("Bakery", activeMerchantOnPaymentScreen())

        list = openList()
        list.row(1).findViewById<View>(R.id.btnDelete).performClick()
        awaitDialogMessage("Delete Bakery?")
        clickDialogButton()
        // Deleting the active merchant also clears the active merchant, and the payment screen
        // shows that.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("Cafe, Bar"), prefs.getAllMerchantNames())
        assertNull(prefs.getActiveMerchantName())
        assertEquals("No active merchant", activeMerchantOnPaymentScreen())
    }
}
