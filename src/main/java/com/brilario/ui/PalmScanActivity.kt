/*
 * Drives a full-screen palm scan that either enrolls a palm or authenticates a user, then returns
 * the outcome to the caller through setResult. onCreate reads the mode from the intent and waits
 * one second. startScanning then launches a coroutine on lifecycleScope for enrollment, or for
 * cloud or local authentication. Sensor status reaches the screen through sensorFeedback, which
 * acts only while isScanning is true. Each flow ends in completeScan or showError, which clear
 * isScanning, stop the scan line and post a delayed finish; onDestroy cancels the animators,
 * releases both players and drops pending handler callbacks.
 */
package com.brilario.ui

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.benchmark.MetricsTracker
import com.brilario.data.AuthResult
import com.brilario.databinding.ActivityPalmScanBinding
import com.brilario.palm.SensorFeedbackListener
import com.brilario.palm.SensorStatus
import com.brilario.util.ErrorTranslator
import com.brilario.util.NetworkUtils
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Palm scan activity for enrollment and authentication.
 */
class PalmScanActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityPalmScanBinding
    private lateinit var app: BrilaRioApplication
    
    // Scan state
    private var scanMode: String = MODE_REGISTER
    /**
     * Set true only by startScanning and cleared by completeScan, showError and onDestroy. Once it
     * is false, sensor updates and the follow-up prompt in showScanSuccess are ignored, so the
     * final message stays on screen.
     */
    private var isScanning = false
    /**
     * Public and mutable along with maxScans, so code outside this class can change the count. The
     * authentication paths set it to 1 on success, and its value is returned as RESULT_SCAN_COUNT.
     */
    var scanCount = 0
    var maxScans = 4
    
    private var scanLineAnimator: ValueAnimator? = null
    private var arrowAnimator: ValueAnimator? = null
    /**
     * Two separate players let the beep and the success sound overlap; each is released before it
     * is replaced and again in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var beepPlayer: MediaPlayer? = null
    /**
     * Bound to the main looper, so every delayed step below runs on the UI thread and can touch
     * views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    /**
     * Set on success by enrollment or by either authentication path, and sent back as
     * RESULT_PALM_TOKEN; it stays null in the result if nothing set it.
     */
    private var palmToken: String? = null
    private var authResult: AuthResult? = null
    
    /**
     * Passed to the palm manager calls; each update is moved to the UI thread with runOnUiThread
     * before any view is touched. The icon turns green only when a palm is detected and quality is
     * sufficient; every other status shows red. The sensor's guidance text is shown in all cases.
     */
    private val sensorFeedback = object : SensorFeedbackListener {
        override fun onSensorStatus(status: SensorStatus) {
            runOnUiThread {
                if (!isScanning) return@runOnUiThread
                
                when {
                    status.qualitySufficient && status.palmDetected -> {
                        binding.ivHandIcon.setImageResource(R.drawable.ic_hand_green)
                        updateStatusText(status.userGuidance, Color.WHITE)
                    }
                    status.sensorActive -> {
                        binding.ivHandIcon.setImageResource(R.drawable.ic_hand_red)
                        updateStatusText(status.userGuidance, Color.WHITE)
                    }
                    else -> {
                        binding.ivHandIcon.setImageResource(R.drawable.ic_hand_red)
                        updateStatusText(status.userGuidance, Color.WHITE)
                    }
                }
            }
        }
    }
    
    companion object {
        /**
         * Intent extra read in onCreate. A missing value means register, and any value other than
         * MODE_REGISTER runs the authentication flow with a single scan.
         */
        const val EXTRA_MODE = "mode"
        const val MODE_REGISTER = "register"
        const val MODE_AUTHENTICATE = "authenticate"
        
        const val RESULT_PALM_TOKEN = "palm_token"
        const val RESULT_SCAN_COUNT = "scan_count"
        const val RESULT_AUTH_RESULT = "auth_result"
        /**
         * Set, together with the message, only by showError. This lets a caller tell an error exit
         * from the cancel button, which returns RESULT_CANCELED with no data.
         */
        const val RESULT_ERROR_SHOWN = "error_shown"
        const val RESULT_ERROR_MESSAGE = "error_message"
    }
    
    /**
     * Window flags are set before setContentView inflates the layout. The mode decides maxScans (4
     * or 1) before setupViews runs, because updateScanProgress reads it for the first "Scan 0/4"
     * or "Scan 0/1" label.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Fullscreen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar?.hide()
        
        binding = ActivityPalmScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        app = application as BrilaRioApplication
        scanMode = intent.getStringExtra(EXTRA_MODE) ?: MODE_REGISTER
        
        // Register mode: 4 scans. Auth mode: 1 scan
        maxScans = if (scanMode == MODE_REGISTER) 4 else 1
        
        setupViews()
        startPreparationCountdown()
    }
    
    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        binding.btnCancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        
        // Animate arrows
        startArrowAnimation()
        
        // Initialize progress
        updateScanProgress()
        updateStatusText("Preparing...", Color.WHITE)
    }
    
    private fun startArrowAnimation() {
        // Pulses both arrows between half and full opacity over 800 ms, reversing direction
        // forever until onDestroy cancels it.
        arrowAnimator = ValueAnimator.ofFloat(0.5f, 1f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { animation ->
                val alpha = animation.animatedValue as Float
                binding.ivArrowLeft.alpha = alpha
                binding.ivArrowRight.alpha = alpha
            }
        }
        arrowAnimator?.start()
    }
    
    @SuppressLint("SetTextI18n")
    private fun startPreparationCountdown() {
        binding.tvStatus.text = "Get ready..."
        
        // One-second pause before scanning. If the activity is destroyed first, onDestroy removes
        // this callback, so startScanning never runs.
        handler.postDelayed({
            binding.tvStatus.text = "Position hand ABOVE sensor"
            startScanning()
        }, 1000)
    }
    
    private fun startScanning() {
        // The flag is raised before the scan work starts so that the first sensor updates are not
        // dropped.
        isScanning = true
        updateStatusText("Position hand ABOVE sensor", Color.WHITE)
        startScanLineAnimation()
        
        if (scanMode == MODE_REGISTER) {
            startPalmEnrollment()
        } else {
            startPalmAuthentication()
        }
    }
    
    // ==================== ENROLLMENT ====================
    
    private fun startPalmEnrollment() {
        // Starts a metrics flow that completeScan ends; the error paths do not call endFlow.
        MetricsTracker.beginFlow("ENROLLMENT")

        lifecycleScope.launch {
            try {
                val result = app.palmVeinManager.registerPalm(
                    null,
                    ScanProgressCallback(this@PalmScanActivity),
                    sensorFeedback
                )
                
                // The token is stored before completeScan, which puts it into the result intent. A
                // failed Result and a thrown exception both end in showError with a user-facing
                // translation.
                result.onSuccess { token ->
                    palmToken = token
                    runOnUiThread {
                        completeScan()
                    }
                }
                result.onFailure { error ->
                    runOnUiThread {
                        showError(ErrorTranslator.translateForUser(error.message))
                    }
                }
                
            } catch (e: Exception) {
                Timber.e(e, "Exception during enrollment")
                runOnUiThread {
                    showError(ErrorTranslator.translateForUser(e.message))
                }
            }
        }
    }
    
    // ==================== AUTHENTICATION ====================
    
    private fun startPalmAuthentication() {
        // The choice between cloud and local is read from preferences on each run. Both helpers
        // catch their own exceptions, so the outer catch only sees failures raised before them,
        // such as reading the preference.
        MetricsTracker.beginFlow("AUTHENTICATION")

        lifecycleScope.launch {
            try {
                val useCloudMode = app.preferencesManager.isCloudModeEnabled
                
                if (useCloudMode) {
                    MetricsTracker.mark("authMode:cloud")
                    authenticateWithCloud()
                } else {
                    MetricsTracker.mark("authMode:local")
                    authenticateLocally()
                }
            } catch (e: Exception) {
                Timber.e(e, "Exception during authentication")
                runOnUiThread {
                    showError(ErrorTranslator.translateForUser(e.message))
                }
            }
        }
    }
    
    /**
     * Asks NetworkUtils for a cloud-mode error string and throws it when it is not null, creating
     * the cloud client on first use. It then captures one palm feature and sends it to the server,
     * which returns a triple of token, user info and mnemonic. The wallet key pair is derived from
     * the mnemonic on the device. Every failure becomes an exception handled by the single catch,
     * which shows the translated message.
     */
    private suspend fun authenticateWithCloud() {
        try {
            val cloudModeError = NetworkUtils.checkCloudModeRequirements(
                this, app.preferencesManager
            )
            if (cloudModeError != null) {
                throw Exception(cloudModeError)
            }
            
            // Initialize cloud client if needed
            if (app.cloudPalmManager == null) {
                // The statement after this handles a client that is still null and turns it into a
                // hint to check Settings.
                app.initializeCloudClient()
            }
            
            val cloudClient = app.cloudPalmManager
                ?: throw Exception("Cloud client not initialized. Please check server URL in Settings.")
            
            // Extract palm feature
            val featureResult = app.palmVeinManager.extractFeature(sensorFeedback)
            if (featureResult.isFailure) {
                throw Exception("Failed to extract palm feature: ${featureResult.exceptionOrNull()?.message}")
            }
            
            val feature = featureResult.getOrNull()
                ?: throw Exception("Failed to extract palm feature")

            // Keep last captured feature
            app.palmVeinManager.setLastCapturedFeature(feature)
            
            // Authenticate with cloud using the extracted feature
            val cloudAuthResult = cloudClient.authenticateUser(feature)
            
            if (cloudAuthResult.isFailure) {
                throw Exception("Authentication failed: ${cloudAuthResult.exceptionOrNull()?.message}")
            }
            
            val authResultTriple = cloudAuthResult.getOrThrow()
            val cloudPalmToken = authResultTriple.first
            val userInfo = authResultTriple.second
            val mnemonic = authResultTriple.third
            
            Timber.d("Cloud authentication successful: ${userInfo.userId}")
            
            // Derive wallet from mnemonic
            val keyPair = app.rmozManager.getKeyPairFromSeed(mnemonic)
            val publicKeyHex = keyPair.publicKeyHex
            val walletAddress = keyPair.addressRmz
            
            authResult = AuthResult(
                userInfo.userId,
                userInfo.name,
                walletAddress,
                publicKeyHex,
                mnemonic,
                cloudPalmToken
            )
            palmToken = cloudPalmToken
            
            // Authentication counts as one completed scan, matching the maxScans of 1.
            scanCount = 1
            
            runOnUiThread {
                // The beep plays just before completeScan, which also starts the success sound.
                playBeepSound()
                completeScan()
            }
            
        } catch (e: Exception) {
            Timber.e(e, "Cloud authentication error")
            runOnUiThread {
                showError(ErrorTranslator.translateForUser(e.message))
            }
        }
    }
    
    /**
     * Matches the palm against local enrollments, then loads the user's profile and wallet from
     * preferences. A null token means no match. Each missing piece stops the flow with its own
     * message rather than building a partial AuthResult.
     */
    private suspend fun authenticateLocally() {
        try {
            val result = app.palmVeinManager.identifyPalm(sensorFeedback)
            
            result.onSuccess { token ->
                if (token == null) {
                    runOnUiThread { showError("No matching palm found") }
                    return@onSuccess
                }
                
                val userId = app.preferencesManager.getUserByPalmId(token)
                // A palm mapped to a user that no longer exists is treated the same as a palm with
                // no mapping.
                if (userId == null || !app.preferencesManager.userExists(userId)) {
                    runOnUiThread { showError("User not found") }
                    return@onSuccess
                }
                
                // Only the name has a fallback; the three wallet values below are required.
                val userName = app.preferencesManager.getUserName(userId) ?: "Unknown"
                val walletAddress = app.preferencesManager.getWalletAddress(userId)
                val publicKeyHex = app.preferencesManager.getPublicKeyHex(userId)
                val mnemonic = app.preferencesManager.getMnemonic(userId)
                
                if (walletAddress == null || publicKeyHex == null || mnemonic == null) {
                    runOnUiThread { showError("Wallet not found") }
                    return@onSuccess
                }
                
                authResult = AuthResult(userId, userName, walletAddress, publicKeyHex, mnemonic, token)
                palmToken = token
                scanCount = 1
                
                runOnUiThread {
                    playBeepSound()
                    completeScan()
                }
            }
            
            result.onFailure { e ->
                runOnUiThread {
                    showError(ErrorTranslator.translateForUser(e.message))
                }
            }
            
        } catch (e: Exception) {
            Timber.e(e, "Local authentication error")
            runOnUiThread {
                showError(ErrorTranslator.translateForUser(e.message))
            }
        }
    }
    
    // ==================== UI ====================
    
    @SuppressLint("SetTextI18n")
    fun startScanLineAnimation() {
        // Each completed scan covers a quarter of the container. With scanCount 2 the line moves
        // from 25 to 50 percent; with scanCount 0 both ends are 0 and the line stays at the top.
        // At 50 percent in an 800-pixel container, translationY is 400.
        val startPercent = if (scanCount == 0) 0f else ((scanCount - 1) * 25f)
        val endPercent = (scanCount * 25f)
        
        // Cancelling first stops two animators from writing to the same view at once.
        scanLineAnimator?.cancel()
        
        scanLineAnimator = ValueAnimator.ofFloat(startPercent, endPercent).apply {
            duration = 2000
            interpolator = LinearInterpolator()
            
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                val containerHeight = binding.handContainer.height
                
                // Height is 0 before layout, so the line's position is skipped until the container
                // is measured, while the percent text still updates.
                if (containerHeight > 0) {
                    val yPosition = (containerHeight * value) / 100f
                    binding.scanLine.translationY = yPosition
                }
                binding.tvProgress.text = "${value.toInt()}%"
            }
        }
        
        scanLineAnimator?.start()
    }
    
    /**
     * Public, so code outside this class can call it. After one second the prompt is reset only if
     * scanning continues and scans remain; for example, it is not reset after scan 4 of 4.
     */
    fun showScanSuccess() {
        binding.ivHandIcon.setImageResource(R.drawable.ic_hand_green)
        updateStatusText("Scan captured!", Color.WHITE)
        
        handler.postDelayed({
            if (isScanning && scanCount < maxScans) {
                updateStatusText("Position your hand", Color.WHITE)
            }
        }, 1000)
    }
    
    @SuppressLint("SetTextI18n")
    private fun completeScan() {
        // Clearing the flag first stops late sensor updates from replacing the completion message.
        isScanning = false
        scanLineAnimator?.cancel()

        if (scanMode == MODE_REGISTER) {
            MetricsTracker.endFlow("ENROLLMENT")
        } else {
            MetricsTracker.endFlow("AUTHENTICATION")
        }

        // Complete the line
        ValueAnimator.ofFloat(0f, 100f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                val containerHeight = binding.handContainer.height
                if (containerHeight > 0) {
                    binding.scanLine.translationY = (containerHeight * value) / 100f
                }
            }
        }.start()
        
        val message = if (scanMode == MODE_REGISTER) "Registration Complete!" else "Authentication Successful!"
        updateStatusText(message, Color.WHITE)
        binding.tvProgress.text = "100%"
        binding.tvScanCount.text = "Complete"
        
        playSuccessSound()
        
        // The two-second delay lets the success sound and the sweep play before the result is
        // returned. AuthResult is attached only in authenticate mode and only when it has been
        // set.
        handler.postDelayed({
            val resultIntent = Intent().apply {
                putExtra(RESULT_PALM_TOKEN, palmToken)
                putExtra(RESULT_SCAN_COUNT, scanCount)
                if (scanMode == MODE_AUTHENTICATE && authResult != null) {
                    putExtra(RESULT_AUTH_RESULT, authResult)
                }
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }, 2000)
    }
    
    /**
     * Shows the message for three seconds, then returns RESULT_CANCELED with error_shown set to
     * true and the message attached.
     */
    private fun showError(message: String) {
        isScanning = false
        scanLineAnimator?.cancel()
        
        binding.ivHandIcon.setImageResource(R.drawable.ic_hand_red)
        updateStatusText(message, Color.WHITE)
        
        handler.postDelayed({
            val resultIntent = Intent().apply {
                putExtra(RESULT_ERROR_SHOWN, true)
                putExtra(RESULT_ERROR_MESSAGE, message)
            }
            setResult(Activity.RESULT_CANCELED, resultIntent)
            finish()
        }, 3000)
    }
    
    @SuppressLint("SetTextI18n")
    fun updateScanProgress() {
        binding.tvScanCount.text = "Scan $scanCount/$maxScans"
        // Integer percent of scans done; for example, 3 of 4 gives 300 / 4 = 75. The guard stops a
        // zero maxScans from dividing by zero.
        val percentage = if (maxScans > 0) (scanCount * 100) / maxScans else 0
        binding.tvProgress.text = "${percentage}%"
    }
    
    private fun updateStatusText(text: String, color: Int) {
        binding.tvStatus.text = text
        binding.tvStatus.setTextColor(color)
    }
    
    /**
     * Public, like showScanSuccess. MediaPlayer.create can return null, which the safe calls
     * absorb, and any failure is only logged, so the scan flow carries on.
     */
    fun playBeepSound() {
        try {
            beepPlayer?.release()
            beepPlayer = MediaPlayer.create(this, R.raw.beep)
            beepPlayer?.start()
        } catch (e: Exception) {
            Timber.e(e, "Failed to play beep sound")
        }
    }
    
    private fun playSuccessSound() {
        try {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(this, R.raw.success)
            mediaPlayer?.start()
        } catch (e: Exception) {
            Timber.e(e, "Failed to play success sound")
        }
    }
    
    /**
     * Pending postDelayed callbacks are removed so that no finish or status update runs on a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        isScanning = false
        scanLineAnimator?.cancel()
        arrowAnimator?.cancel()
        mediaPlayer?.release()
        beepPlayer?.release()
        handler.removeCallbacksAndMessages(null)
    }
}
