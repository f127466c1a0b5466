/*
 * Takes a payment amount, checks it together with the active merchant address from preferences,
 * then opens PalmScanActivity in "authenticate" mode to get an AuthResult. A returned result
 * starts a coroutine in lifecycleScope with PaymentProcessor, and executePayment sends the amount
 * through rmozManager, saves the transaction to history and opens PaymentResultActivity with
 * either the transaction id or an error message. The isProcessing flag is shared by these steps
 * and blocks a second launch while one is in progress. onCreate must set binding and app before
 * any other method runs, since all of them use these fields.
 */
package com.brilario.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.benchmark.MetricsTracker
import com.brilario.data.AuthResult
import com.brilario.databinding.ActivityPaymentBinding
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * PaymentActivity - Full payment flow with palm biometric auth
 */
class PaymentActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityPaymentBinding
    internal lateinit var app: BrilaRioApplication
    
    /**
     * Set to true in authenticateAndPay and cleared by resetPaymentForm or by the failure path of
     * executePayment; on success it stays set because the activity finishes.
     */
    internal var isProcessing = false
    
    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which the Activity Result API requires.
     */
    private val palmScanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The result is read from the "auth_result" extra; if there is no data or no such
            // extra, the else branch shows an error and allows a retry.
            val authResult = result.data?.getParcelableExtra<AuthResult>("auth_result")
            if (authResult != null) {
                processPayment(authResult)
            } else {
                showLoading(false)
                showErrorDialog("Failed to get authentication result")
                resetPaymentForm()
            }
        } else {
            showLoading(false)
            // Only show error if it hasn't already been shown by PalmScanActivity
            val errorShown = result.data?.getBooleanExtra("error_shown", false) ?: false
            if (!errorShown) {
                showErrorDialog("Palm authentication cancelled")
            }
            resetPaymentForm()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Must come before setupViews, because loadActiveMerchant reads app.preferencesManager.
        app = application as BrilaRioApplication
        setupViews()
    }
    
    private fun setupViews() {
        // Back button
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        // Pay button
        binding.btnAuthenticatePay.setOnClickListener {
            if (validateInputs()) {
                authenticateAndPay()
            }
        }
        
        // Load active merchant
        loadActiveMerchant()
    }
    
    private fun loadActiveMerchant() {
        val merchantName = app.preferencesManager.getActiveMerchantName()
        val merchantAddress = app.preferencesManager.getActiveMerchantAddress()
        
        // Both values must be present; if either one is null, placeholder text is shown in both
        // fields.
        if (merchantName != null && merchantAddress != null) {
            binding.tvActiveMerchant.text = merchantName
            binding.tvMerchantAddress.text = merchantAddress
        } else {
            binding.tvActiveMerchant.text = "No active merchant"
            binding.tvMerchantAddress.text = "Select merchant in Settings"
        }
    }
    
    private fun validateInputs(): Boolean {
        val amountText = binding.etAmount.text.toString().trim()
        val activeMerchantAddress = app.preferencesManager.getActiveMerchantAddress()
        
        // Validate amount
        if (amountText.isEmpty() || amountText.toDoubleOrNull() == null) {
            showErrorDialog("Please enter a valid amount")
            return false
        }
        
        val amountRMOZ = amountText.toDouble()
        // Zero and negative numbers are rejected; for example "-3" parses but fails this check.
        if (amountRMOZ <= 0) {
            showErrorDialog("Amount must be greater than 0")
            return false
        }
        
        // Validate active merchant
        if (activeMerchantAddress == null) {
            showErrorDialog("No active merchant selected. Please select a merchant in Settings.")
            return false
        }
        
        if (!app.rmozManager.isValidAddress(activeMerchantAddress)) {
            showErrorDialog("Invalid merchant address. Please update in Settings.")
            return false
        }
        
        return true
    }
    
    private fun authenticateAndPay() {
        // A second tap while a scan or payment is still pending is ignored.
        if (isProcessing) return
        isProcessing = true
        
        // Launch palm scan for authentication
        val intent = Intent(this, PalmScanActivity::class.java).apply {
            putExtra("mode", "authenticate")
        }
        palmScanLauncher.launch(intent)
    }
    
    private fun processPayment(authResult: AuthResult) {
        showLoading(true, getString(R.string.payment_authenticating))
        
        // Begin payment flow tracking
        MetricsTracker.beginFlow("PAYMENT")
        
        // PaymentProcessor is the coroutine body and gets the auth result and this activity;
        // lifecycleScope cancels it if the activity is destroyed.
        lifecycleScope.launch(block = PaymentProcessor(authResult, this))
    }

    /**
     * The payment either succeeds or ends in the single catch below, and each path stops the
     * metrics and leaves through a result screen.
     */
    internal suspend fun executePayment(authResult: AuthResult, toAddress: String, amount: Double) {
        try {
            // Convert to minor (atomic) units
            val amountMinor = app.rmozManager.toMinorUnits(amount)
            
            val note = "RMOZ Pay Transaction"
            
            val result = app.rmozManager.sendAtomicPayment(
                fromPrivateKeyHex = authResult.mnemonic,
                toAddress = toAddress,
                amountMinorUnits = amountMinor,
                note = note
            )
            
            runOnUiThread {
                showLoading(false)
            }
            
            // A failed Result is rethrown so it takes the same catch path; if it holds no
            // exception, a generic one is used instead.
            if (!result.isSuccess) {
                throw result.exceptionOrNull() ?: Exception("Payment failed")
            }
            
            MetricsTracker.endSpan("executePayment")
            MetricsTracker.endFlow("PAYMENT")
            
            // Only reached when isSuccess is true, so getOrNull is not null here.
            val txResult = result.getOrNull()!!
            Timber.d("Payment successful: ${txResult.txId}")
            
            // Save transaction to history
            app.preferencesManager.saveTransaction(
                txId = txResult.txId,
                fromAddress = authResult.walletAddress,
                toAddress = toAddress,
                amount = amount,
                note = note,
                userName = authResult.userName
            )
            
            runOnUiThread {
                showSuccessScreen(txResult.txId, amount, toAddress)
            }
        } catch (e: Exception) {
            // Closes the same span and flow as the success path, so a failed payment still ends
            // the "PAYMENT" flow begun in processPayment.
            MetricsTracker.endSpan("executePayment")
            MetricsTracker.endFlow("PAYMENT")
            
            Timber.e(e, "Payment failed")
            runOnUiThread {
                showLoading(false)
                // Falls back to the formatted payment_failed string when the exception has no
                // message.
                showErrorScreen(e.message ?: getString(R.string.payment_failed, "Unknown error"))
            }
            isProcessing = false
        }
    }
    
    private fun showSuccessScreen(txId: String, amount: Double, merchant: String) {
        val intent = Intent(this, PaymentResultActivity::class.java).apply {
            putExtra("extra_success", true)
            putExtra("extra_tx_id", txId)
            putExtra("extra_amount", amount)
            putExtra("extra_merchant", merchant)
        }
        startActivity(intent)
        // Finishing here means going back from the result screen does not return to this form.
        finish()
    }
    
    private fun showErrorScreen(message: String) {
        val intent = Intent(this, PaymentResultActivity::class.java).apply {
            putExtra("extra_success", false)
            putExtra("extra_error_message", message)
        }
        startActivity(intent)
        finish()
    }
    
    /**
     * When no message is given, the generic loading string is used; the text is also set when the
     * overlay is being hidden.
     */
    internal fun showLoading(show: Boolean, message: String = getString(R.string.loading)) {
        binding.loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
        binding.tvLoadingMessage.text = message
    }
    
    internal fun showErrorDialog(message: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }
    
    /**
     * Only the flag is cleared, so the amount the user entered stays in place for another try.
     */
    private fun resetPaymentForm() {
        // Reset processing state to allow retry
        isProcessing = false
    }
}
