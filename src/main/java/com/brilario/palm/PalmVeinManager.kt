/*
 * Wraps the palm vein SDK singleton so the app can bring the scanner up, capture palms, match and
 * store templates, and shut it down, with each call reporting through a Result instead of
 * throwing. initializeDevice must succeed first: it runs the license, service, device, cache pool
 * and model steps in that order, and only then sets isDeviceInitialized, which registerPalm,
 * extractFeature and identifyPalm check before capturing. Those three first call
 * ensureDeviceReady, which reconnects the device after a long idle gap measured by
 * lastActivityTime. Enrollment and identification capture on a new thread that resumes the waiting
 * coroutine, while extractFeature polls the sensor itself on the IO dispatcher and sends guidance
 * to an optional SensorFeedbackListener.
 */
package com.brilario.palm

import android.content.Context
import android.hardware.usb.UsbManager
import com.brilario.benchmark.MetricsTracker
import com.solderex.palmvein.SDPVUnifiedAPI
import com.solderex.palmvein.device.SDPVDeviceConstant
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Wrapper for SDPV Palm Vein SDK
 * Handles all palm vein operations
 */
class PalmVeinManager(private val context: Context) {
    
    /**
     * Backing field for the lazily fetched SDK instance; isDeviceConnected reads it directly so
     * that a connection check never causes the instance to be fetched.
     */
    private var _unifiedAPI: SDPVUnifiedAPI? = null
    
    /**
     * Every SDK call in this class goes through this getter, which fetches the instance with
     * getInstance on first use and reuses it afterwards; the not-null assertion holds because the
     * field is assigned just before whenever it was null.
     */
    internal val unifiedAPI: SDPVUnifiedAPI
        get() {
            if (_unifiedAPI == null) {
                _unifiedAPI = SDPVUnifiedAPI.getInstance()
            }
            return _unifiedAPI!!
        }
    
    /**
     * Set only at the end of a fully successful initializeDevice, and cleared by terminateDevice
     * and by a failed idle reconnect; the capture methods refuse to run while it is false.
     */
    private var isDeviceInitialized = false
    /**
     * Set true once initCachePool returns without throwing, whether from initializeDevice or
     * initializeCachePool; it stays true after a later model failure in initializeDevice.
     */
    private var isCacheInitialized = false
    /**
     * Changes only through setLastCapturedFeature and clearLastCapturedFeature; extractFeature
     * returns its feature and does not store it here.
     */
    private var lastCapturedFeature: ByteArray? = null  // Store feature from last capture
    /**
     * Internal rather than private so code in the same module can assign it directly;
     * getLastEnrolledTemplate and clearLastEnrolledTemplate are the public way to read and reset
     * it.
     */
    internal var lastEnrolledTemplate: ByteArray? = null  // Store template from last enrollment
    /**
     * Starts at construction time and is refreshed only by ensureDeviceReady, so idle time counts
     * from the previous register, extract or identify call, not from template, verify or LED
     * calls.
     */
    private var lastActivityTime = System.currentTimeMillis()
    /**
     * 10 * 60 * 1000 = 600,000 ms; ensureDeviceReady compares with a strict greater-than, so a gap
     * of exactly 600,000 ms does not trigger a reconnect but 600,001 ms does.
     */
    private val IDLE_TIMEOUT_MS = 10 * 60 * 1000L  // 10 minutes
    
    /**
     * Initialize SDPV Unified Service and Device
     * Initialize service and device directly - if either fails, entire operation fails
     */
    suspend fun initializeDevice(): Result<String> = withContext(Dispatchers.IO) {
        // Every failure path below returns Result.failure rather than throwing, and each one after
        // the span starts ends the initializeDevice span itself so the tracker sees a matching
        // end.
        try {
            // Check if any USB device is connected before attempting SDK operations
            val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
            // A missing UsbManager counts the same as an empty device list; any attached USB
            // device passes this check, not only the scanner, so the SDK steps can still fail
            // later.
            val hasUsbDevices = usbManager != null && usbManager.deviceList.isNotEmpty()
            
            if (!hasUsbDevices) {
                Timber.w("No USB devices connected, skipping scanner initialization")
                // This return comes before beginSpan, so no initializeDevice span is recorded when
                // nothing is plugged in.
                return@withContext Result.failure(
                    Exception("No scanner connected. Please connect the palm scanner via USB.")
                )
            } else {
                Timber.d("USB devices found: ${usbManager?.deviceList?.size ?: 0}, proceeding with scanner init")
            }
            
            MetricsTracker.beginSpan("initializeDevice")
            
            // Step 1: Initialize service (requires valid license)
            Timber.d("Initializing service...")
            // The SDK gets an absolute path under the app's private files directory, so the
            // license has to be copied there from assets before initService runs.
            val licenseFilePath = File(context.filesDir, "license.dat").absolutePath
            
            // Copy license file from assets if it doesn't exist
            val licenseFile = File(context.filesDir, "license.dat")
            // Only a missing file triggers the copy; an existing file is never overwritten, so
            // replacing the asset does not change an installed license until the file is removed.
            if (!licenseFile.exists()) {
                Timber.d("Copying license.dat from assets...")
                try {
                    // use closes both streams even if copyTo throws, and that failure is turned
                    // into a Result below rather than reaching the outer catch.
                    context.assets.open("license.dat").use { input ->
                        licenseFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    Timber.d("License file copied to: $licenseFilePath")
                } catch (e: Exception) {
                    Timber.e(e, "Failed to copy license file")
                    MetricsTracker.endSpan("initializeDevice")
                    return@withContext Result.failure(
                        Exception("Failed to copy license file: ${e.message}")
                    )
                }
            } else {
                Timber.d("License file already exists at: $licenseFilePath")
            }
            
            MetricsTracker.beginSpan("initService")
            val serviceResult = unifiedAPI.initService(licenseFilePath)
            MetricsTracker.endSpan("initService")
            
            // The SDK signals success with resultCode 0; any other code stops initialization
            // before the device is touched, and the English message tip becomes the exception
            // text, with a fixed fallback when it is null.
            if (serviceResult.resultCode != 0) {
                val errorMsg = "Service init failed: ${serviceResult.messageTip_en}"
                Timber.e(errorMsg)
                MetricsTracker.endSpan("initializeDevice")
                return@withContext Result.failure(Exception(serviceResult.messageTip_en ?: "Service initialization failed"))
            }
            Timber.d("Service initialized: ${serviceResult.data}")
            
            // Step 2: Initialize device
            Timber.d("Initializing device...")
            MetricsTracker.beginSpan("initDevice")
            // The device step needs the Context and is attempted only after the service step
            // returned 0.
            val deviceResult = unifiedAPI.initDevice(context)
            MetricsTracker.endSpan("initDevice")
            
            if (deviceResult.resultCode != 0) {
                val errorMsg = "Device init failed: ${deviceResult.messageTip_en}"
                Timber.e(errorMsg)
                MetricsTracker.endSpan("initializeDevice")
                return@withContext Result.failure(Exception(deviceResult.messageTip_en ?: "Device initialization failed"))
            }
            Timber.d("Device initialized: ${deviceResult.data}")
            
            // Step 3: Initialize cache pool
            Timber.d("Initializing cache pool...")
            MetricsTracker.beginSpan("initCachePool")
            // No result code is checked here; only an exception, caught by the outer catch, counts
            // as failure of this step.
            unifiedAPI.initCachePool(context)
            MetricsTracker.endSpan("initCachePool")
            
            // Set before the model step, so a later model failure leaves this true while
            // isDeviceInitialized stays false.
            isCacheInitialized = true
            Timber.d("Cache pool initialized")
            
            // Step 4: Initialize algorithm model
            Timber.d("Initializing model/algorithm...")
            MetricsTracker.beginSpan("initModel")
            // initModel returns a bare int rather than a result object; 0 means success and any
            // other value is put into the failure message.
            val modelResult = unifiedAPI.initModel()
            MetricsTracker.endSpan("initModel")
            
            if (modelResult != 0) {
                val errorMsg = "Model init failed with code: $modelResult"
                Timber.e(errorMsg)
                MetricsTracker.endSpan("initializeDevice")
                return@withContext Result.failure(Exception("Model initialization failed with code: $modelResult"))
            }
            Timber.d("Model initialized successfully")
            
            // Reached only after all four steps succeed, which is what unlocks the capture
            // methods.
            isDeviceInitialized = true
            MetricsTracker.endSpan("initializeDevice")
            // The success text is fixed; the service and device data are only logged above.
            Result.success("Device, service, and algorithm initialized successfully")
        } catch (e: Exception) {
            // Any exception thrown by one of the steps lands here, ends the outer span and becomes
            // a failed Result.
            MetricsTracker.endSpan("initializeDevice")
            Timber.e(e, "Exception during initialization")
            Result.failure(e)
        }
    }
    
    /**
     * Initialize cache pool for palm data storage
     */
    suspend fun initializeCachePool(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Sets the cache pool up on its own, without redoing the service, device or model
            // steps; like initializeDevice, it treats only an exception as failure.
            unifiedAPI.initCachePool(context)
            isCacheInitialized = true
            Timber.d("Cache pool initialized")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "Exception during cache pool initialization")
            Result.failure(e)
        }
    }
    
    /**
     * Register palm through the SDK enrollment flow
     * The enroll listener, the capture thread and the cancellation handler share the handled flag
     */
    suspend fun registerPalm(
        palmId: String? = null,
        onProgress: (Int, Int) -> Unit,
        sensorFeedback: SensorFeedbackListener? = null
    ): Result<String> {
        // Check device readiness (auto-reconnect if idle)
        val readyResult = ensureDeviceReady()
        // Checked before suspending, so a reconnect failure returns at once without setting a
        // listener or starting a capture thread.
        if (readyResult.isFailure) {
            return Result.failure(readyResult.exceptionOrNull() ?: Exception("Device not ready"))
        }
        
        // Inside this lambda, this is the manager, which the listener, capture loop and
        // cancellation handler receive; the continuation is resumed from their code, not here.
        return suspendCancellableCoroutine { continuation ->
            if (!isDeviceInitialized) {
                // ensureDeviceReady does not set up a device that was never initialized, so
                // without a prior successful initializeDevice this resumes immediately with a
                // failure.
                continuation.resume(Result.failure(Exception("Device not initialized")))
            } else {
                // Starts as false before any helper runs; the same reference object goes to all
                // three helpers, so they read and update one value.
                val isResultHandled = AtomicReference<Boolean?>(false)
                
                // Set listener for enrollment progress
                unifiedAPI.setEnrollListener(
                    EnrollmentListener(isResultHandled, this, continuation, palmId, onProgress)
                )
                
                // Start enrollment in background thread
                Thread(EnrollmentCaptureLoop(isResultHandled, this, sensorFeedback, continuation)).start()
                
                // Registered after the thread has started, with the manager passed in so the
                // handler can reach the SDK when the caller cancels during capture.
                continuation.invokeOnCancellation(EnrollmentCancellation(isResultHandled, this))
            }
        }
    }
    
    /**
     * Extract palm features
     * Captures image, extracts features, but does NOT save to local database
     */
    suspend fun extractFeature(sensorFeedback: SensorFeedbackListener? = null): Result<ByteArray> = withContext(Dispatchers.IO) {
        try {
            // Check device readiness (auto-reconnect if idle)
            val readyResult = ensureDeviceReady()
            // Same readiness check as registerPalm, but run inside this withContext, so its
            // failure returns through the IO-dispatched block.
            if (readyResult.isFailure) {
                return@withContext Result.failure(readyResult.exceptionOrNull() ?: Exception("Device not ready"))
            }
            
            if (!isDeviceInitialized) {
                return@withContext Result.failure(Exception("Device not initialized"))
            }
            
            // Each pass sleeps 100 ms after its capture work, so 60 passes take at least 6 seconds
            // in total, plus however long capture, ROI detection and extraction take.
            val maxAttempts = 60  // ~6 seconds (100ms per attempt)
            var attempts = 0
            // Counts ROI detection failures since the last detectRoi call that returned 0; capture
            // codes other than 0 leave it unchanged, so they do not break the run.
            var roiFailCount = 0  // Track consecutive ROI failures
            
            while (attempts < maxAttempts) {
                attempts++
                
                MetricsTracker.beginSpan("captureImage")
                val captureResult = unifiedAPI.captureImageEx()
                MetricsTracker.endSpan("captureImage")
                
                // Emit sensor feedback based on capture result
                when (captureResult.resultCode) {
                    // The not-triggered code is matched first; it reports an inactive sensor and
                    // no palm, then the loop sleeps and retries.
                    SDPVDeviceConstant.RETURN_DEVICE_ERROR_DEVICE_NOT_TRIGGERED -> {  // Palm not placed above sensor
                        sensorFeedback?.onSensorStatus(SensorStatus(
                            sensorActive = false,
                            palmDetected = false,
                            qualitySufficient = false,
                            userGuidance = "Place your hand above the sensor",
                            distanceState = DistanceState.UNKNOWN
                        ))
                    }
                    0 -> {  // Capture successful
                        val captureData = captureResult.data
                        // A zero capture code with no image sends no feedback at all and simply
                        // retries on the next pass.
                        if (captureData?.image != null) {
                            // Detect ROI for feature extraction
                            MetricsTracker.beginSpan("detectRoi")
                            val detectResult = unifiedAPI.detectRoi(captureData.image)
                            MetricsTracker.endSpan("detectRoi")
                            
                            if (detectResult.resultCode == 0) {
                                val roiData = detectResult.data
                                val roiImage = roiData?.imageRoi
                                
                                // A zero detect code with a null ROI image also sends no feedback,
                                // but it still resets roiFailCount below.
                                if (roiImage != null) {
                                    // Good quality detected
                                    sensorFeedback?.onSensorStatus(SensorStatus(
                                        sensorActive = true,
                                        palmDetected = true,
                                        qualitySufficient = true,
                                        userGuidance = "Perfect! Hold steady...",
                                        distanceState = DistanceState.OPTIMAL
                                    ))
                                    
                                    // Extract features
                                    MetricsTracker.beginSpan("extractFeature")
                                    // The feature is computed from the full captured image and the
                                    // ROI image together, in that order.
                                    val serviceFeatureResult = unifiedAPI.getFeatureForService(listOf(captureData.image, roiImage))
                                    MetricsTracker.endSpan("extractFeature")
                                    
                                    if (serviceFeatureResult.resultCode == 0) {
                                        val feature = serviceFeatureResult.data
                                        // A non-zero extraction code or null data falls through
                                        // and the loop tries again, so one poor capture does not
                                        // end the call.
                                        if (feature != null) {
                                            // NOTE: Features NOT saved to local DB
                                            Timber.d("Feature extraction successful, size: ${feature.size}")
                                            // Returns straight out of withContext, so the 100 ms
                                            // sleep is skipped and the feature is not kept in
                                            // lastCapturedFeature.
                                            return@withContext Result.success(feature)
                                        }
                                    }
                                }
                                // Runs whenever detectRoi returned 0, including when no ROI image
                                // was produced or extraction yielded no feature.
                                roiFailCount = 0  // Reset on success
                            } else {
                                // ROI detection failed - update sensor feedback
                                roiFailCount++
                                val distanceState = when {
                                    // Example: the first five consecutive ROI failures (count 1 to
                                    // 5) report TOO_CLOSE; the sixth makes the count 6, which is
                                    // over 5, so it and later ones report TOO_FAR until a
                                    // detectRoi call returns 0.
                                    roiFailCount > 5 -> DistanceState.TOO_FAR  // After multiple failures
                                    else -> DistanceState.TOO_CLOSE
                                }
                                
                                sensorFeedback?.onSensorStatus(SensorStatus(
                                    sensorActive = true,
                                    palmDetected = false,
                                    qualitySufficient = false,
                                    userGuidance = "Adjust hand position - center your palm",
                                    distanceState = distanceState
                                ))
                            }
                        }
                    }
                    else -> {  // Other error
                        // Every other capture code, including any device error, is reported as too
                        // close with an inactive sensor.
                        sensorFeedback?.onSensorStatus(SensorStatus(
                            sensorActive = false,
                            palmDetected = false,
                            qualitySufficient = false,
                            userGuidance = "Move hand slightly away from sensor",
                            distanceState = DistanceState.TOO_CLOSE
                        ))
                    }
                }
                
                // Blocks the IO thread between attempts; this pause paces the polling and sets the
                // roughly 6 second limit.
                Thread.sleep(100)
            }
            
            Timber.e("Feature extraction timeout after $maxAttempts attempts")
            // After all 60 attempts the caller gets a generic retry message rather than the last
            // SDK code.
            Result.failure(Exception("Failed to capture palm. Please try again."))
        } catch (e: Exception) {
            Timber.e(e, "Exception during feature extraction")
            Result.failure(e)
        }
    }
    
    /**
     * Verify palm feature (1:1 matching)
     */
    suspend fun verifyPalm(
        storedTemplate: ByteArray,
        currentFeature: ByteArray
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // A 1:1 comparison of the stored template against the fresh feature; it does not use
            // the device, so no readiness or isDeviceInitialized check comes first.
            val verifyResult = unifiedAPI.identifyFeature1_1(storedTemplate, currentFeature)
            
            // Any non-zero code is returned as success(false); only an exception yields a failed
            // Result.
            if (verifyResult.resultCode == 0) {
                // Match found
                Timber.d("Verification successful - match")
                Result.success(true)
            } else {
                // No match
                Timber.d("Verification failed - no match")
                Result.success(false)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception during verification")
            Result.failure(e)
        }
    }
    
    /**
     * Identify palm on a background capture thread
     */
    @Throws(InterruptedException::class)
    suspend fun identifyPalm(
        sensorFeedback: SensorFeedbackListener? = null
    ): Result<String?> {
        // Check device readiness (auto-reconnect if idle)
        val readyResult = ensureDeviceReady()
        // Mirrors registerPalm: the readiness check and any reconnect finish before a capture
        // thread starts.
        if (readyResult.isFailure) {
            return Result.failure(readyResult.exceptionOrNull() ?: Exception("Device not ready"))
        }
        
        return suspendCancellableCoroutine { continuation ->
            if (!isDeviceInitialized) {
                continuation.resume(Result.failure(Exception("Device not initialized")))
            } else {
                // Unlike enrollment, no SDK listener is set, so this flag is shared only between
                // the capture thread and the cancellation handler.
                val isResultHandled = AtomicReference<Boolean?>(false)
                
                // The thread gets the manager and the continuation, so it can use the SDK and
                // resume the caller with the identification result.
                Thread(IdentificationCaptureLoop(isResultHandled, this, sensorFeedback, continuation)).start()
                
                // This cancellation handler gets only the flag, not the manager.
                continuation.invokeOnCancellation(IdentificationCancellation(isResultHandled))
            }
        }
    }
    
    /**
     * Add palm template to database with custom ID
     */
    fun addTemplate(palmId: String, template: ByteArray): Result<String> {
        // Not a suspend function and not moved to Dispatchers.IO, so the SDK insert runs on
        // whatever thread calls it; the same holds for the update, delete, query, count and clear
        // methods below.
        return try {
            // The caller's palmId is passed along with the template, and the id the SDK reports
            // back is what this returns.
            val insertResult = unifiedAPI.insertPalm(template, palmId)
            
            if (insertResult.resultCode == 0) {
                val id = insertResult.data
                // A zero code with null data is still a failure, so a successful Result always
                // carries a non-null id.
                if (id != null) {
                    Timber.d("Template added: $id")
                    Result.success(id)
                } else {
                    Result.failure(Exception("Palm token is null"))
                }
            } else {
                // These template methods read messageTip, whereas initialization and device-info
                // calls read messageTip_en.
                Timber.e("Failed to add template: ${insertResult.messageTip}")
                Result.failure(Exception(insertResult.messageTip ?: "Failed to add template"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception adding template")
            Result.failure(e)
        }
    }
    
    /**
     * Update palm template in database
     */
    fun updateTemplate(palmToken: String, template: ByteArray): Result<Unit> {
        return try {
            // Argument order is token first, then template, the reverse of insertPalm.
            val updateResult = unifiedAPI.updatePalm(palmToken, template)
            
            if (updateResult.resultCode == 0) {
                Timber.d("Template updated: $palmToken")
                Result.success(Unit)
            } else {
                Timber.e("Failed to update template: ${updateResult.messageTip}")
                Result.failure(Exception(updateResult.messageTip ?: "Failed to update template"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception updating template")
            Result.failure(e)
        }
    }
    
    /**
     * Delete palm template from database
     */
    fun deleteTemplate(palmToken: String): Result<Unit> {
        return try {
            val removeResult = unifiedAPI.removePalm(palmToken)
            
            // Success depends only on the returned code; nothing here checks beforehand whether
            // the token exists.
            if (removeResult.resultCode == 0) {
                Timber.d("Template deleted: $palmToken")
                Result.success(Unit)
            } else {
                Timber.e("Failed to delete template: ${removeResult.messageTip}")
                Result.failure(Exception(removeResult.messageTip ?: "Failed to delete template"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception deleting template")
            Result.failure(e)
        }
    }
    
    /**
     * Query palm template from database
     */
    fun queryTemplate(palmToken: String): Result<ByteArray> {
        return try {
            val queryResult = unifiedAPI.queryPalm(palmToken)
            
            if (queryResult.resultCode == 0) {
                val feature = queryResult.data
                // A zero code with null data is a failure, so a successful Result always holds a
                // template.
                if (feature != null) {
                    Timber.d("Template queried: $palmToken, size: ${feature.size}")
                    Result.success(feature)
                } else {
                    Result.failure(Exception("Template is null"))
                }
            } else {
                Timber.e("Failed to query template: ${queryResult.messageTip}")
                Result.failure(Exception(queryResult.messageTip ?: "Failed to query template"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception querying template")
            Result.failure(e)
        }
    }
    
    /**
     * Query all palm tokens from database
     */
    fun queryAllPalmTokens(): Result<List<String>> {
        return try {
            val queryResult = unifiedAPI.queryPalmTokens()
            
            if (queryResult.resultCode == 0) {
                val tokens = queryResult.data
                // Unlike the other queries, null data with a zero code counts as success, with an
                // empty list.
                if (tokens != null) {
                    Timber.d("Total palm tokens: ${tokens.size}")
                    // toList gives the caller its own list built from the SDK's data.
                    Result.success(tokens.toList())
                } else {
                    Result.success(emptyList())
                }
            } else {
                Timber.e("Failed to query palm tokens: ${queryResult.messageTip}")
                Result.failure(Exception(queryResult.messageTip ?: "Failed to query palm tokens"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception querying palm tokens")
            Result.failure(e)
        }
    }
    
    /**
     * Get total number of palms in database
     */
    fun getPalmCount(): Int {
        return try {
            // Exceptions become 0, so an empty store and a failed call both return 0.
            unifiedAPI.getPalmsCount()
        } catch (e: Exception) {
            Timber.e(e, "Exception getting palm count")
            0
        }
    }
    
    /**
     * Clear all palms from cache pool
     */
    fun clearAllTemplates(): Result<Unit> {
        return try {
            // Clears the SDK cache pool but leaves isCacheInitialized, isDeviceInitialized and the
            // stored last feature and template as they were.
            val clearResult = unifiedAPI.clearCachePool()
            
            if (clearResult.resultCode == 0) {
                Timber.d("All templates cleared")
                Result.success(Unit)
            } else {
                Timber.e("Failed to clear templates: ${clearResult.messageTip}")
                Result.failure(Exception(clearResult.messageTip ?: "Failed to clear templates"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception clearing templates")
            Result.failure(e)
        }
    }
    
    /**
     * Get device firmware version
     */
    suspend fun getFirmwareVersion(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val versionResult = unifiedAPI.getFirmwareVersion()
            
            if (versionResult.resultCode == 0) {
                // A zero code with null data still succeeds, with the text Unknown in place of a
                // version; getSerialNumber below does the same.
                val version = versionResult.data ?: "Unknown"
                Timber.d("Firmware version: $version")
                Result.success(version)
            } else {
                Result.failure(Exception(versionResult.messageTip_en ?: "Failed to get firmware version"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting firmware version")
            Result.failure(e)
        }
    }
    
    /**
     * Get device serial number
     */
    suspend fun getSerialNumber(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val snResult = unifiedAPI.getSerialNumber()
            
            if (snResult.resultCode == 0) {
                val sn = snResult.data ?: "Unknown"
                Timber.d("Serial number: $sn")
                Result.success(sn)
            } else {
                Result.failure(Exception(snResult.messageTip_en ?: "Failed to get serial number"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting serial number")
            Result.failure(e)
        }
    }
    
    /**
     * Check if device is connected
     */
    fun isDeviceConnected(): Boolean {
        // Checking the backing field first means this returns false without fetching the SDK
        // instance when nothing has used it yet.
        return if (_unifiedAPI == null) {
            false
        } else {
            try {
                // Any exception from the SDK check is reported as not connected.
                unifiedAPI.isDeviceConnect()
            } catch (e: Exception) {
                Timber.e(e, "Exception checking device connection")
                false
            }
        }
    }
    
    /**
     * Get SDK version
     */
    fun getSDKVersion(): String {
        return try {
            // A static SDK call, so it works before and without any instance or device
            // initialization.
            SDPVUnifiedAPI.getSDKVersion()
        } catch (e: Exception) {
            Timber.e(e, "Exception getting SDK version")
            "Unknown"
        }
    }
    
    /**
     * Control LED illumination
     */
    suspend fun controlLED(color: Int, durationMs: Long): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Color and duration go to the SDK unchanged; this method does not check their ranges.
            val ledResult = unifiedAPI.lightLed(color, durationMs)
            
            if (ledResult.resultCode == 0) {
                Timber.d("LED controlled: color=$color, duration=$durationMs")
                Result.success(Unit)
            } else {
                Result.failure(Exception(ledResult.messageTip_en ?: "Failed to control LED"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception controlling LED")
            Result.failure(e)
        }
    }
    
    /**
     * Terminate device connection
     */
    fun terminateDevice() {
        try {
            // Goes through the getter, so it fetches the SDK instance if none exists yet.
            unifiedAPI.terminateDevice()
            // Skipped when terminateDevice throws, so the flag then stays true.
            isDeviceInitialized = false
            Timber.d("Device terminated")
        } catch (e: Exception) {
            Timber.e(e, "Exception terminating device")
        }
    }
    
    /**
     * Terminate service
     */
    fun terminateService() {
        try {
            // Only the service is ended; neither flag changes here, and terminateDevice is the
            // call that clears isDeviceInitialized.
            unifiedAPI.terminateService()
            Timber.d("Service terminated")
        } catch (e: Exception) {
            Timber.e(e, "Exception terminating service")
        }
    }
    
    /**
     * Check if device is ready, reconnect if idle > 10 min
     */
    private suspend fun ensureDeviceReady(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val now = System.currentTimeMillis()
            // Example: with lastActivityTime at T and now at T + 660,000, idleTime is 660,000 ms,
            // over the 600,000 ms limit, so the device is reconnected.
            val idleTime = now - lastActivityTime
            
            // Auto-reconnect if idle for 10+ minutes
            if (idleTime > IDLE_TIMEOUT_MS && isDeviceInitialized) {
                // Only an initialized device is reconnected; a device that was never initialized
                // is left alone and this check still succeeds, so the capture methods report it
                // themselves.
                Timber.w("Device idle for ${idleTime / 1000}s, reinitializing...")
                
                // Terminate
                try {
                    // A failed terminate is only logged, and the reinit below still runs.
                    unifiedAPI.terminateDevice()
                    // Pauses 500 ms between shutting the device down and opening it again.
                    Thread.sleep(500)
                } catch (e: Exception) {
                    Timber.e(e, "Error terminating device")
                }
                
                // Reinitialize
                val result = unifiedAPI.initDevice(context)
                // Only the device step is redone; the service, cache pool and model from
                // initializeDevice are not reinitialized.
                if (result.resultCode == 0) {
                    Timber.d("Device reconnected successfully")
                } else {
                    Timber.e("Device reinit failed: ${result.messageTip_en}")
                    // Clearing the flag makes later capture calls fail with Device not initialized
                    // until initializeDevice runs again, because this method skips reconnects once
                    // the flag is false.
                    isDeviceInitialized = false
                    return@withContext Result.failure(Exception(result.messageTip_en ?: "Failed to reconnect device"))
                }
            }
            
            // Refreshed on success, with or without a reconnect, using the time taken at the start
            // of this check rather than when the operation ends.
            lastActivityTime = now
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "Exception in ensureDeviceReady")
            Result.failure(e)
        }
    }
    
    /**
     * Get last captured feature
     */
    fun getLastCapturedFeature(): ByteArray? {
        // Returns the stored array itself, so changes the caller makes to it are seen by later
        // readers.
        return lastCapturedFeature
    }
    
    /**
     * Clear last captured feature
     */
    fun clearLastCapturedFeature() {
        // The next getLastCapturedFeature returns null until setLastCapturedFeature stores a new
        // array.
        lastCapturedFeature = null
    }
    
    /**
     * Clear last enrolled template
     */
    fun clearLastEnrolledTemplate() {
        // Only the stored reference is dropped; templates inserted into the SDK store are
        // untouched.
        lastEnrolledTemplate = null
    }
    
    /**
     * Get last enrolled template
     */
    fun getLastEnrolledTemplate(): ByteArray? {
        // Null until something assigns lastEnrolledTemplate, and again after
        // clearLastEnrolledTemplate.
        return lastEnrolledTemplate
    }
    
    /**
     * Store last captured feature
     */
    fun setLastCapturedFeature(feature: ByteArray) {
        // The array is kept by reference, not copied.
        lastCapturedFeature = feature
    }
}
