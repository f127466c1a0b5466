/*
 * Collects a user ID, full name and phone number, checks them, then starts PalmScanActivity in
 * "register" mode and waits for its result. When a palm token comes back, it creates a wallet
 * through the app's rmozManager and saves the user through preferencesManager. Depending on the
 * stored cloud-mode flag, it either saves locally or first registers with the cloud server. On
 * success it passes the wallet address, mnemonic and name to WalletDisplayActivity and finishes.
 * On any failure it shows a dialog and re-enables the form through resetRegistrationForm, the only
 * place that clears isScanning.
 */
package com.brilario.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.benchmark.MetricsTracker
import com.brilario.databinding.ActivityRegisterBinding
import com.brilario.util.NetworkUtils
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Activity for user registration with palm vein enrollment
 */
class RegisterActivity : AppCompatActivity() {

    /**
     * Both lateinit fields are set in onCreate before any listener can fire, so every later method
     * can use them.
     */
    private lateinit var binding: ActivityRegisterBinding
    private lateinit var app: BrilaRioApplication

    private var palmToken: String? = null
    /**
     * Set when the scan is launched and cleared only by resetRegistrationForm, so a second tap
     * cannot start another scan while one is pending.
     */
    private var isScanning = false

    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    private val palmScanLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Null when the result has no data or no "palm_token" extra, even though the result
            // code was OK.
            val token = result.data?.getStringExtra("palm_token")
            palmToken = token
            if (token != null) {
                completeRegistration(token)
            } else {
                showError("Failed to get palm token")
                resetRegistrationForm()
            }
        } else {
            // Check if error was already shown by PalmScanActivity
            val errorAlreadyShown = result.data?.getBooleanExtra("error_shown", false) ?: false
            // Any non-OK result lands here. The scanner may set "error_shown" to suppress a second
            // dialog on top of its own.
            if (!errorAlreadyShown) {
                showError("Palm scanning cancelled")
            }
            resetRegistrationForm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = application as BrilaRioApplication

        setupViews()
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnStartScan.setOnClickListener {
            if (validateInputs()) {
                startRegistration()
            }
        }
    }

    /**
     * Checks fields in order and stops at the first failure, so only one error shows at a time.
     * For example, a blank name and a blank phone show only the name error. Values are trimmed, so
     * "   " counts as empty. Old errors are cleared first so that a corrected field loses its
     * message.
     */
    private fun validateInputs(): Boolean {
        val userId = binding.etUserId.text.toString().trim()
        val fullName = binding.etFullName.text.toString().trim()
        val phone = binding.etPhone.text.toString().trim()

        // Clear errors
        binding.tilUserId.error = null
        binding.tilFullName.error = null
        binding.tilPhone.error = null

        if (userId.isEmpty()) {
            binding.tilUserId.error = "User ID is required"
            return false
        }

        if (fullName.isEmpty()) {
            binding.tilFullName.error = "Full name is required"
            return false
        }

        if (phone.isEmpty()) {
            binding.tilPhone.error = "Phone number is required"
            return false
        }

        // The duplicate-ID check runs last, only after all three fields are non-empty.
        if (app.preferencesManager.userExists(userId)) {
            binding.tilUserId.error = getString(R.string.error_user_exists)
            return false
        }

        return true
    }

    private fun startRegistration() {
        if (isScanning) return

        isScanning = true

        // Disable inputs
        binding.etUserId.isEnabled = false
        binding.etFullName.isEnabled = false
        binding.etPhone.isEnabled = false
        binding.btnStartScan.isEnabled = false

        // Launch palm scanning
        val intent = Intent(this, PalmScanActivity::class.java).apply {
            putExtra("mode", "register")
        }
        palmScanLauncher.launch(intent)
    }

    private fun completeRegistration(palmToken: String) {
        val userId = binding.etUserId.text.toString().trim()
        val fullName = binding.etFullName.text.toString().trim()
        val phone = binding.etPhone.text.toString().trim()

        binding.progressBar.visibility = View.VISIBLE
        // The bar is set to a fixed halfway value; nothing in this class advances it further.
        binding.progressBar.progress = 50

        // lifecycleScope runs on the main thread, so the suspend functions below can update views
        // directly. The coroutine is cancelled if the activity is destroyed. The catch block
        // covers both paths: it shows the exception message, or a fallback string when the message
        // is null.
        lifecycleScope.launch {
            try {
                val useCloudMode = app.preferencesManager.isCloudModeEnabled

                if (useCloudMode) {
                    // Register with cloud server
                    completeCloudRegistration(userId, fullName, phone, palmToken)
                } else {
                    // Local registration
                    completeLocalRegistration(userId, fullName, phone, palmToken)
                }

            } catch (e: Exception) {
                Timber.e(e, "Registration failed")
                showError(e.message ?: getString(R.string.register_failed, "Unknown error"))
                resetRegistrationForm()
            }
        }
    }

    /**
     * Local registration (offline mode)
     */
    private suspend fun completeLocalRegistration(
        userId: String,
        fullName: String,
        phone: String,
        palmToken: String
    ) {
        MetricsTracker.beginSpan("localRegistration")

        // Show registration progress messages
        binding.tvProgress.text = "Palm registered with token: $palmToken"

        // Create wallet
        binding.tvProgress.text = "Creating blockchain wallet..."
        MetricsTracker.beginSpan("createWallet")
        val walletInfo = app.rmozManager.createAccount()
        MetricsTracker.endSpan("createWallet")

        // Save user locally
        app.preferencesManager.saveUser(
            userId = userId,
            walletAddress = walletInfo.address,
            publicKeyHex = walletInfo.publicKeyHex,
            privateKey = walletInfo.privateKey,
            mnemonic = walletInfo.mnemonic,
            fullName = fullName,
            phone = phone,
            palmId = palmToken
        )

        Timber.d("User registered successfully (local): $userId")
        MetricsTracker.endSpan("localRegistration")

        // Despite its name, this call opens the wallet screen rather than a dialog.
        showSuccessDialog(walletInfo.address, walletInfo.mnemonic)
    }

    /**
     * Cloud registration (sends palm template to server)
     */
    private suspend fun completeCloudRegistration(
        userId: String,
        fullName: String,
        phone: String,
        palmToken: String
    ) {
        MetricsTracker.beginSpan("cloudRegistration")

        // Check cloud mode requirements
        val networkError = NetworkUtils.checkCloudModeRequirements(this, app.preferencesManager)
        // A non-null value is a message describing the unmet requirement. Throwing it lets the
        // catch block in completeRegistration show it.
        if (networkError != null) {
            throw Exception(networkError)
        }

        // Initialize cloud client if needed
        if (app.cloudPalmManager == null) {
            // Lazily creates the client. If the client is still null afterwards, the elvis on the
            // next statement turns that into an error.
            app.initializeCloudClient()
        }

        val cloudManager = app.cloudPalmManager
            ?: throw Exception("Cloud client not initialized. Please check server URL in Settings.")

        binding.tvProgress.text = "Retrieving palm template..."

        // Get palm template from last enrollment
        val palmTemplate = app.palmVeinManager.lastEnrolledTemplate
            ?: throw Exception("Palm template not found. Please try registration again.")

        // Create wallet
        binding.tvProgress.text = "Creating blockchain wallet..."
        MetricsTracker.beginSpan("createWallet")
        // The wallet is created before the server call. If the server then fails, this wallet is
        // never saved.
        val walletInfo = app.rmozManager.createAccount()
        MetricsTracker.endSpan("createWallet")

        // Register with cloud server
        binding.tvProgress.text = "Registering with cloud server..."

        val cloudResult = cloudManager.registerUser(
            userId = userId,
            name = fullName,
            phone = phone,
            walletAddress = walletInfo.address,
            publicKeyHex = walletInfo.publicKeyHex,
            mnemonic = walletInfo.mnemonic,
            template = palmTemplate
        )

        // Turns a failed Result into an exception carrying the server's message, so it follows the
        // same error path as every other failure.
        if (cloudResult.isFailure) {
            throw Exception("Cloud registration failed: ${cloudResult.exceptionOrNull()?.message}")
        }

        // Once the failure check has passed, the Result is a success, and its value is the palm ID
        // assigned by the server.
        val cloudPalmId = cloudResult.getOrNull()!!

        // Save user locally with cloud palm ID
        app.preferencesManager.saveUser(
            userId = userId,
            walletAddress = walletInfo.address,
            publicKeyHex = walletInfo.publicKeyHex,
            privateKey = walletInfo.privateKey,
            mnemonic = walletInfo.mnemonic,
            fullName = fullName,
            phone = phone,
            palmId = cloudPalmId
        )

        Timber.d("User registered successfully (cloud): $userId, palmId: $cloudPalmId")
        MetricsTracker.endSpan("cloudRegistration")

        showSuccessDialog(walletInfo.address, walletInfo.mnemonic)
    }

    private fun showSuccessDialog(walletAddress: String, mnemonic: String) {
        val fullName = binding.etFullName.text.toString().trim()

        // Navigate to WalletDisplayActivity
        val intent = Intent(this, WalletDisplayActivity::class.java).apply {
            putExtra("wallet_address", walletAddress)
            putExtra("mnemonic", mnemonic)
            putExtra("user_name", fullName)
        }
        startActivity(intent)
        // Finishing removes the filled-in form from the back stack, so pressing back from the
        // wallet screen does not return to it.
        finish()
    }

    private fun showError(message: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Registration Failed")
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }

    /**
     * Undoes what startRegistration and completeRegistration changed, so the user can edit the
     * fields and scan again.
     */
    private fun resetRegistrationForm() {
        isScanning = false
        binding.etUserId.isEnabled = true
        binding.etFullName.isEnabled = true
        binding.etPhone.isEnabled = true
        binding.btnStartScan.isEnabled = true
        binding.progressBar.visibility = View.GONE
        binding.progressBar.progress = 0
        binding.tvProgress.text = getString(R.string.register_instruction)
    }
}
