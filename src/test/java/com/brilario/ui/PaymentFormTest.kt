package com.brilario.ui

import android.os.Looper
import android.widget.EditText
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentFormTest {

    @Test
    fun refusesBadAmountsAndMerchantsThenAsksForThePalm() {
        val activity = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        fun pay(amount: String, error: String? = null) {
            activity.findViewById<EditText>(R.id.etAmount)!!.setText(amount)
            activity.findViewById<android.view.View>(R.id.btnAuthenticatePay)!!.performClick()
            // Runs the looper so any error dialog is showing before it is awaited.
            shadowOf(Looper.getMainLooper()).idle()
            if (error != null) {
                awaitDialogMessage(error)
                clickDialogButton()
            }
        }

        pay("", "Please enter a valid amount")
        pay("abc", "Please enter a valid amount")
        pay("0", "Amount must be greater than 0")
        // The amount is now valid, so the next check, for an active merchant, fails.
        pay("12.5", "No active merchant selected")
        val merchant = app().rmozManager.createAccount().address
        // Changing the last character makes the address invalid, as in the RmozManager address
        // test.
        app().preferencesManager.setActiveMerchant("Cafe", merchant.dropLast(1) + "P")
        pay("12.5", "Invalid merchant address")
        app().preferencesManager.setActiveMerchant("Cafe", merchant)
        // With every check passing, no dialog appears and the palm scan is started instead.
        pay("12.5")

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PalmScanActivity::class.java.name, started.component!!.className)
        assertEquals("authenticate", started.getStringExtra("mode"))
    }
}
