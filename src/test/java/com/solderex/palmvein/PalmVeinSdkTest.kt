package com.solderex.palmvein

import com.brilario.app
import com.brilario.initializeScannerBehindLicence
import com.brilario.palmImage
import com.brilario.placeHand
import com.solderex.palmvein.bean.EnrollPicture
import com.solderex.palmvein.bean.EnrollResult
import com.solderex.palmvein.bean.ExtractBean
import com.solderex.palmvein.bean.PalmIndex
import com.solderex.palmvein.bean.UnifiedMsg
import com.solderex.palmvein.callback.IdentifyListener
import com.solderex.palmvein.callback.PalmEnroll
import com.solderex.palmvein.device.bean.CaptureResult
import com.solderex.palmvein.service.bean.DetectRoiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PalmVeinSdkTest {

    private val api get() = SDPVUnifiedAPI.getInstance()
    private val pool get() = IndexPoolManager.getInstance()

    /**
     * Each test starts with the scanner initialised behind the licence.
     */
    @Before
    fun setUp() = initializeScannerBehindLicence()

    /**
     * Removing the hand stops a later capture from seeing this test's palm.
     */
    @After
    fun tearDown() = placeHand(null)

    /** The scanner's capture of person [seed]'s palm and its ROI. */
    private fun capture(seed: Int): EnrollPicture {
        placeHand(palmImage(seed))
        val image = (api.captureImageEx().data as CaptureResult).image
        return EnrollPicture((api.detectRoi(image).data as DetectRoiResult).imageRoi, image)
    }

    /** Enrols person [seed] through the SDK's ten enrolment captures and stores the template; returns its token. */
    private fun enrol(seed: Int): String {
        var template: ByteArray? = null
        api.setEnrollListener(object : PalmEnroll {
            override fun enrollTips(tips: String) {}
            override fun enrollTimes(enrollTimes: Int, allEnrollTimes: Int) {}
            override fun enrollComplete(result: EnrollResult) { template = result.tmpl }
            override fun enrollFail(enrollFail: UnifiedMsg<Void>) {}
        })
        val picture = capture(seed)
        // Ten enrolments of the same picture. The template is set only by enrollComplete, so !!
        // fails if enrolment did not complete within these calls or completes after they return.
        repeat(10) { api.enroll(picture) }
        return api.insertPalm(template!!).data
    }

    /** Identifies a capture of person [seed]: (result code, token). */
    private fun identify(seed: Int): Pair<Int, String?> {
        var answer: Pair<Int, String?>? = null
        // The listener must answer before identifyFeature returns, or answer!! throws.
        api.identifyFeature(capture(seed).image_roi, IdentifyListener { code, _, token -> answer = code to token })
        return answer!!
    }

    @Test
    fun verifyingAgainstAnEmptyPoolAnswersThatNoTemplateMatches() {
        // -2050 is the code this test expects when the pool holds no template.
        val feature = api.getFeature(capture(1).image_roi).data as ExtractBean
        var code: Int? = null
        pool.MultiplyThreadVerify(feature.deepLearnExtract, feature.traditionExtract) { result, _, _ -> code = result }
        assertEquals(-2050, code)
    }

    @Test
    fun updatingOnlyThePalmTemplateKeepsThePalmIdentified() {
        val token = enrol(1)
        val template = api.queryPalm(token).data as ByteArray
        // Only the bytes from offset 2048 onward are kept; a 22528-byte template, for example,
        // leaves 20480 bytes.
        val update = PalmIndex().apply { this.token = token; palmTemple = template.copyOfRange(2048, template.size) }
        assertTrue(pool.updatePalm(update))
        // After the update, the same person still identifies with code 0 and the same token.
        assertEquals(0 to token, identify(1))
    }

    @Test
    fun upgradingFirmwareFromAnUnreadableFileReportsIt() {
        // filesDir is a directory, not a readable firmware file, so the upgrade must report -4005.
        assertEquals(-4005, api.SDUpgradeFirmware(app().filesDir.path).resultCode)
    }
}
