package com.brilario

import com.brilario.stubs.PalmScannerStandIn
import com.solderex.palmvein.SDPVUnifiedAPI
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.util.ReflectionHelpers
import kotlin.math.PI
import kotlin.math.sin

/** A 400x640 PGM of person [seed]'s palm: a bright palm with the person's own vein pattern on a dark ground. */
fun palmImage(seed: Int): File {
    val pixels = ByteArray(400 * 640) { i ->
        val x = i % 400
        val y = i / 400
        if (x in 100 until 300 && y in 150 until 500) {
            (150 + 70 * sin(2 * PI * (x * (seed % 5 + 1) / 40.0 + y * (seed / 5 % 5 + 1) / 50.0))).toInt().toByte()
        } else 20
    }
    return File.createTempFile("palm$seed", ".pgm").apply {
        deleteOnExit()
        writeBytes("P5\n400 640\n255\n".toByteArray() + pixels)
    }
}

/** Holds [image] over the stand-in scanner, or takes the hand away (null). */
fun placeHand(image: File?) {
    if (image == null) System.clearProperty(PalmScannerStandIn.SENSOR_PROPERTY)
    else System.setProperty(PalmScannerStandIn.SENSOR_PROPERTY, image.path)
}

/**
 * Tests begin behind the vendor's licence, which is never valid here: plugs the stand-in scanner in, sets the
 * SDK's service state as a successful initService leaves it, then runs the rest of
 * PalmVeinManager.initializeDevice (initDevice, initCachePool, initModel) and marks the manager initialised.
 */
fun initializeScannerBehindLicence() {
    val app = app()
    PalmScannerStandIn.plugIn(app)
    val api = SDPVUnifiedAPI.getInstance()
    ReflectionHelpers.getField<LongArray>(api.service, "serviceHandle")[0] = 1
    ReflectionHelpers.getField<LongArray>(api.aiServiceAPI, "serviceHandle")[0] = 1
    ReflectionHelpers.setField(api.aiServiceAPI, "hasInit", true)
    api.deepDetect.PVM310InitFunc(4)
    ReflectionHelpers.setField(api, "isServiceInit", true)

    val manager = app.palmVeinManager
    assertEquals(0, manager.unifiedAPI.initDevice(app).resultCode)
    manager.unifiedAPI.initCachePool(app)
    assertEquals(0, manager.unifiedAPI.initModel())
    ReflectionHelpers.setField(manager, "isCacheInitialized", true)
    ReflectionHelpers.setField(manager, "isDeviceInitialized", true)
}
