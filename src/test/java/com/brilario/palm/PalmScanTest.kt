package com.brilario.palm

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.brilario.R
import com.brilario.app
import com.brilario.data.AuthResult
import com.brilario.idleUntil
import com.brilario.initializeScannerBehindLicence
import com.brilario.palmImage
import com.brilario.placeHand
import com.brilario.ui.PalmScanActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PalmScanTest {

    @Before
    fun setUp() = initializeScannerBehindLicence()

    @After
    fun tearDown() = placeHand(null)

    private fun scan(mode: String): PalmScanActivity {
        val intent = Intent(app(), PalmScanActivity::class.java).putExtra(PalmScanActivity.EXTRA_MODE, mode)
        val activity = Robolectric.buildActivity(PalmScanActivity::class.java, intent).setup().get()
        idleUntil(30_000) { activity.isFinishing }
        return activity
    }

    private fun status(activity: Activity) = activity.findViewById<TextView>(R.id.tvStatus)!!.text.toString()

    @Test
    fun enrolsTenCapturesThenIdentifiesOnlyThatPalm() {
        placeHand(palmImage(1))
        val enrolment = scan(PalmScanActivity.MODE_REGISTER)
        val enrolled = shadowOf(enrolment).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(enrolment).resultCode)
        assertEquals(10, enrolled.getIntExtra(PalmScanActivity.RESULT_SCAN_COUNT, 0))
        val token = enrolled.getStringExtra(PalmScanActivity.RESULT_PALM_TOKEN)!!
        assertEquals(1, app().palmVeinManager.getPalmCount())

        val wallet = app().rmozManager.createAccount()
        app().preferencesManager.saveUser("u1", wallet.address, wallet.publicKeyHex, wallet.privateKey,
            wallet.mnemonic, "Alice", "555", token)
        val identified = scan(PalmScanActivity.MODE_AUTHENTICATE)
        assertEquals(Activity.RESULT_OK, shadowOf(identified).resultCode)
        val auth = shadowOf(identified).resultIntent.getParcelableExtra<AuthResult>(PalmScanActivity.RESULT_AUTH_RESULT)
        assertEquals(AuthResult("u1", "Alice", wallet.address, wallet.publicKeyHex, wallet.mnemonic, token), auth)

        placeHand(palmImage(7))
        val stranger = scan(PalmScanActivity.MODE_AUTHENTICATE)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stranger).resultCode)
        assertEquals("No matching palm found", status(stranger))
        assertNotNull(shadowOf(stranger).resultIntent.getStringExtra(PalmScanActivity.RESULT_ERROR_MESSAGE))
    }

    @Test
    fun noHandOverTheSensorTimesOut() {
        placeHand(null)
        val activity = scan(PalmScanActivity.MODE_AUTHENTICATE)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("Scan timeout. Please try again", status(activity))
    }

    @Test
    fun identifyingAfterTheScannerWasIdleDoesNotBlockTheMainThread() {
        val manager = app().palmVeinManager
        ReflectionHelpers.setField(manager, "lastActivityTime", System.currentTimeMillis() - 11 * 60_000)
        val started = System.nanoTime()
        val identifying = CoroutineScope(Dispatchers.Main.immediate).launch { manager.identifyPalm() }
        assertTrue(System.nanoTime() - started < 400_000_000)  // reconnecting the scanner takes over 500 ms
        identifying.cancel()
        idleUntil { identifying.isCompleted }
    }
}
