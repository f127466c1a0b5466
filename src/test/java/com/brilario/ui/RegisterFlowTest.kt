package com.brilario.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.brilario.R
import com.brilario.app
import com.brilario.idleUntil
import com.brilario.initializeScannerBehindLicence
import com.brilario.palmImage
import com.brilario.placeHand
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterFlowTest {

    @After
    fun tearDown() = placeHand(null)

    @Test
    fun registersAUserLocallyWithPalmTokenAndWallet() {
        initializeScannerBehindLicence()
        val prefs = app().preferencesManager
        // An existing user with id "taken" drives the duplicate-id check below.
        prefs.saveUser("taken", "RMZ1X", "hex", "key", "seed", "Bob", "1", "palm")
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Returns the error shown on field, which is the user ID field unless another is given.
        fun fill(userId: String, name: String, phone: String, field: Int = R.id.tilUserId): CharSequence? {
            register.findViewById<EditText>(R.id.etUserId).setText(userId)
            register.findViewById<EditText>(R.id.etFullName).setText(name)
            register.findViewById<EditText>(R.id.etPhone).setText(phone)
            register.findViewById<View>(R.id.btnStartScan).performClick()
            return register.findViewById<TextInputLayout>(field).error
        }
        assertEquals("User ID is required", fill("", "Alice", "555"))
        assertEquals("Full name is required", fill("u1", "", "555", R.id.tilFullName))
        assertEquals("Phone number is required", fill("u1", "Alice", "", R.id.tilPhone))
        assertEquals(register.getString(R.string.error_user_exists), fill("taken", "Alice", "555"))
        // No error means every check passed and the scan was requested.
        assertEquals(null, fill("u1", "Alice", "555"))

        val scanRequest = shadowOf(register).nextStartedActivityForResult
        assertEquals("register", scanRequest.intent.getStringExtra("mode"))
        placeHand(palmImage(3))
        val scan = Robolectric.buildActivity(PalmScanActivity::class.java, scanRequest.intent).setup().get()
        idleUntil(30_000) { scan.isFinishing }
        val token = shadowOf(scan).resultIntent.getStringExtra("palm_token")!!
        // Hands the scan's data back with RESULT_OK, as a successful scan would.
        shadowOf(register).receiveResult(scanRequest.intent, Activity.RESULT_OK, shadowOf(scan).resultIntent)

        idleUntil { register.isFinishing }
        assertEquals(token, prefs.getPalmId("u1"))
        val address = prefs.getWalletAddress("u1")!!
        assertTrue(app().rmozManager.isValidAddress(address))
        // The saved mnemonic must derive the same address that was saved.
        assertEquals(address, app().rmozManager.getKeyPairFromSeed(prefs.getMnemonic("u1")!!).addressRmz)
        val wallet = register.follow(WalletDisplayActivity::class.java)
        assertEquals("Alice", wallet.text(R.id.tvUserName))
        assertEquals(address, wallet.text(R.id.tvWalletAddress))
        assertEquals(prefs.getMnemonic("u1"), wallet.text(R.id.tvMnemonic))
        assertNotNull(wallet.findViewById<ImageView>(R.id.ivQrCode).drawable)
        wallet.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(wallet.isFinishing)
    }
}
