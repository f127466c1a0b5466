package com.brilario.ui

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import com.brilario.R
import com.brilario.app
import com.brilario.idleUntil
import com.brilario.initializeScannerBehindLicence
import com.brilario.palmImage
import com.brilario.placeHand
import com.brilario.stubs.CloudPalmServer
import com.brilario.stubs.RmozNodeServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class CloudFlowTest {

    /**
     * Port 0 lets the OS pick a free port. The test reads it back with port().
     */
    private val server = CloudPalmServer.start(0)
    private val node = RmozNodeServer.start(0)
    private val prefs get() = app().preferencesManager

    @Before
    fun setUp() {
        initializeScannerBehindLicence()
        // Robolectric's active network lacks NET_CAPABILITY_INTERNET, which cloud mode asks for.
        val connectivity = app().getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        prefs.serverUrl = "http://127.0.0.1:${server.port()}"
        prefs.isCloudModeEnabled = true
        prefs.rmozNodeUrl = "http://127.0.0.1"
        prefs.rmozPort = node.port().toString()
        // This runs after the node URL and port are stored, so the manager is built with the stub
        // node's address.
        app().initializeRmozManager()
    }

    @After
    fun tearDown() {
        // Clears the sensor image so a later test does not scan a leftover hand.
        placeHand(null)
        server.stop()
        node.stop()
    }

    /** Runs the palm scan [from] just asked for with [hand] over the sensor, and hands its result back. */
    private fun scan(from: Activity, hand: File): PalmScanActivity {
        // This is the scan request the click just made. Reading it consumes it.
        val request = shadowOf(from).nextStartedActivityForResult
        placeHand(hand)
        val scan = Robolectric.buildActivity(PalmScanActivity::class.java, request.intent).setup().get()
        // A scan can take a while to finish, hence the 30-second bound.
        idleUntil(30_000) { scan.isFinishing }
        // Delivers the scan's code and data to the caller, as the framework would after a real
        // scan.
        shadowOf(from).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        return scan
    }

    /** A stranger's palm half like Alice's (palms 3 and 7 blended): a MAD of about 25 from hers, over local mode's 12. */
    private fun lookalikePalm(): File {
        val (alice, other) = listOf(3, 7).map { palmImage(it).readBytes() }
        // The PGM header is 15 bytes and is copied from Alice's image unchanged, so the blend
        // stays a valid 400×640 8-bit image.
        val header = "P5\n400 640\n255\n".length
        return File.createTempFile("lookalike", ".pgm").apply {
            deleteOnExit()
            // Bytes are read unsigned. For example, 100 and 200 blend to 150, whereas a signed 200
            // would read as -56.
            writeBytes(ByteArray(alice.size) { i ->
                if (i < header) alice[i] else (((alice[i].toInt() and 0xff) + (other[i].toInt() and 0xff)) / 2).toByte()
            })
        }
    }

    /** Registers u1 (Alice) with palm 3 through the register screen and the scan. */
    private fun registerAlice(): RegisterActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.etUserId).setText("u1")
        register.findViewById<EditText>(R.id.etFullName).setText("Alice")
        register.findViewById<EditText>(R.id.etPhone).setText("555")
        register.findViewById<View>(R.id.btnStartScan).performClick()
        scan(register, palmImage(3))
        idleUntil { register.isFinishing }
        return register
    }

    @Test
    fun registersInCloudModeWithTheServersPalmId() {
        val register = registerAlice()
        // single() also asserts that the server holds exactly one user after registration.
        val cloudUser = runBlocking { app().cloudPalmManager!!.getAllUsers() }.getOrThrow().single()
        val address = prefs.getWalletAddress("u1")!!
        assertEquals(listOf("u1", "Alice", address), listOf(cloudUser.userId, cloudUser.name, cloudUser.walletAddress))
        assertEquals(cloudUser.palmId, prefs.getPalmId("u1"))
        val wallet = register.follow(WalletDisplayActivity::class.java)
        assertEquals(address, wallet.text(R.id.tvWalletAddress))
        assertEquals(prefs.getMnemonic("u1"), wallet.text(R.id.tvMnemonic))
    }

    @Test
    fun paysWithTheWalletTheServerReturnsAndRefusesAnUnknownPalm() {
        registerAlice()
        val payer = prefs.getWalletAddress("u1")!!
        // Removing the local record means the payment can only find the wallet through the
        // server's match for the palm.
        prefs.deleteUser("u1")
        // One SAR is 1_000_000 base units, so paying "1.5" should move 1_500_000.
        node.credit(payer, 5_000_000)
        val merchant = app().rmozManager.createAccount().address
        prefs.setActiveMerchant("Cafe", merchant)
        val pay = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        pay.findViewById<EditText>(R.id.etAmount).setText("1.5")

        pay.findViewById<View>(R.id.btnAuthenticatePay).performClick()
        // The lookalike is refused in cloud mode as well. No balance changes and no transaction is
        // saved.
        val stranger = scan(pay, lookalikePalm())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stranger).resultCode)
        val error = shadowOf(stranger).resultIntent.getStringExtra(PalmScanActivity.RESULT_ERROR_MESSAGE)!!
        assertEquals("Palm not recognized. Please register first", error)
        assertEquals(error, stranger.text(R.id.tvStatus))
        assertEquals(listOf(5_000_000L, 0L), listOf(node.balance(payer), node.balance(merchant)))
        assertEquals(0, prefs.getAllTransactions().size)

        pay.findViewById<View>(R.id.btnAuthenticatePay).performClick()
        scan(pay, palmImage(3))
        idleUntil { pay.isFinishing }
        assertEquals(listOf(3_500_000L, 1_500_000L), listOf(node.balance(payer), node.balance(merchant)))
        val result = shadowOf(pay).nextStartedActivity
        assertEquals(PaymentResultActivity::class.java.name, result.component!!.className)
        assertEquals(prefs.getAllTransactions().single().txId, result.getStringExtra("extra_tx_id"))
    }
}
