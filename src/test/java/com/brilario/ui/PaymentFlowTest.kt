package com.brilario.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.idleUntil
import com.brilario.initializeScannerBehindLicence
import com.brilario.palmImage
import com.brilario.placeHand
import com.brilario.stubs.RmozNodeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentFlowTest {
    private val node = RmozNodeServer.start(0)
    private lateinit var wallet: String
    private lateinit var merchant: String

    /** A merchant, and a user whose palm is enrolled through PalmScanActivity and whose wallet is on the node. */
    @Before
    fun setUp() {
        val prefs = app().preferencesManager
        prefs.rmozNodeUrl = "http://127.0.0.1"
        prefs.rmozPort = node.port().toString()
        app().initializeRmozManager()
        initializeScannerBehindLicence()
        // Palm 3 stays on the sensor, so the enrolment here and the authentication in each test
        // scan the same hand.
        placeHand(palmImage(3))
        val intent = Intent(app(), PalmScanActivity::class.java)
            .putExtra(PalmScanActivity.EXTRA_MODE, PalmScanActivity.MODE_REGISTER)
        val enrolment = Robolectric.buildActivity(PalmScanActivity::class.java, intent).setup().get()
        idleUntil(30_000) { enrolment.isFinishing }
        // The token from this enrolment is saved as u1's palm id, so authentication matches u1 and
        // her wallet.
        val token = shadowOf(enrolment).resultIntent.getStringExtra(PalmScanActivity.RESULT_PALM_TOKEN)!!
        val account = app().rmozManager.createAccount()
        prefs.saveUser("u1", account.address, account.publicKeyHex, account.privateKey, account.mnemonic,
            "Alice", "555", token)
        wallet = account.address
        merchant = app().rmozManager.createAccount().address
        prefs.setActiveMerchant("Cafe", merchant)
    }

    @After
    fun tearDown() {
        placeHand(null)
        node.stop()
    }

    /** Enters [amount], pays, and runs the palm scan PaymentActivity starts, handing its result back. */
    private fun payWithPalm(amount: String): PaymentActivity {
        val payment = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        payment.findViewById<EditText>(R.id.etAmount)!!.setText(amount)
        payment.findViewById<View>(R.id.btnAuthenticatePay)!!.performClick()
        // Runs the looper so the palm scan has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(payment).nextStartedActivityForResult
        assertEquals(PalmScanActivity.MODE_AUTHENTICATE, started.intent.getStringExtra(PalmScanActivity.EXTRA_MODE))
        val scan = Robolectric.buildActivity(PalmScanActivity::class.java, started.intent).setup().get()
        idleUntil(30_000) { scan.isFinishing }
        shadowOf(payment).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        return payment
    }

    @Test
    fun paysTheMerchantFromThePalmsWalletAndShowsTheReceipt() {
        // 12.5 SAR is 12_500_000 base units, which leaves 7_500_000 of the 20_000_000.
        node.credit(wallet, 20_000_000)
        val payment = payWithPalm("12.5")
        idleUntil { payment.isFinishing }
        val receipt = shadowOf(payment).nextStartedActivity // the latest, after the palm scan

        assertEquals(7_500_000, node.balance(wallet))
        assertEquals(12_500_000, node.balance(merchant))
        val tx = app().preferencesManager.getAllTransactions().single()
        assertEquals(listOf(wallet, merchant, 12.5), listOf(tx.fromAddress, tx.toAddress, tx.amount))
        assertEquals(PaymentResultActivity::class.java.name, receipt.component!!.className)
        val screen = Robolectric.buildActivity(PaymentResultActivity::class.java, receipt).setup().get()
        assertEquals("12.5 SAR", screen.text(R.id.tvAmount))
        assertEquals(merchant, screen.text(R.id.tvMerchant))
        assertEquals(tx.txId, screen.text(R.id.tvTxId))
    }

    @Test
    fun refusesWhenTheWalletHoldsLessThanTheAmount() {
        // 10_000_000 is less than the 12_500_000 needed, so nothing moves and no transaction is
        // saved.
        node.credit(wallet, 10_000_000)
        payWithPalm("12.5")
        awaitDialogMessage(app().getString(R.string.error_insufficient_funds))

        assertEquals(10_000_000, node.balance(wallet))
        assertEquals(0, node.balance(merchant))
        assertTrue(app().preferencesManager.getAllTransactions().isEmpty())
    }
}
