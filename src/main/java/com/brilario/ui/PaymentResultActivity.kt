/*
 * Shows the outcome of a payment from intent extras. onCreate reads the success flag, shows one of
 * two layouts and hides the other. On success it fills in the transaction id, amount and merchant
 * and plays a sound. On failure it shows the passed error text, or a default if none is given.
 * Both buttons only finish the activity, and back presses do nothing, so the screen closes only
 * through those buttons.
 */
package com.brilario.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brilario.R
import com.brilario.databinding.ActivityPaymentResultBinding

/**
 * Activity to display payment result (success or failure).
 */
class PaymentResultActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPaymentResultBinding

    companion object {
        const val EXTRA_SUCCESS = "extra_success"
        const val EXTRA_TX_ID = "extra_tx_id"
        const val EXTRA_AMOUNT = "extra_amount"
        const val EXTRA_MERCHANT = "extra_merchant"
        const val EXTRA_ERROR_MESSAGE = "extra_error_message"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing flag defaults to false, so an intent without it shows the failure layout.
        val isSuccess = intent.getBooleanExtra(EXTRA_SUCCESS, false)

        if (isSuccess) {
            showSuccess()
        } else {
            showFailure()
        }

        setupListeners()
    }

    private fun showSuccess() {
        val txId = intent.getStringExtra(EXTRA_TX_ID) ?: ""
        val amount = intent.getDoubleExtra(EXTRA_AMOUNT, 0.0)
        val merchant = intent.getStringExtra(EXTRA_MERCHANT) ?: ""

        playSuccessSound()

        binding.layoutSuccess.visibility = View.VISIBLE
        binding.layoutFailure.visibility = View.GONE

        // The amount uses the Double's default string, so 12.5 shows as "12.5 SAR", and a missing
        // extra shows as "0.0 SAR".
        binding.tvAmount.text = "$amount SAR"
        binding.tvMerchant.text = merchant
        binding.tvTxId.text = txId
    }

    private fun showFailure() {
        val errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE) ?: "Payment failed"

        binding.layoutSuccess.visibility = View.GONE
        binding.layoutFailure.visibility = View.VISIBLE

        binding.tvErrorMessage.text = errorMessage
    }

    private fun setupListeners() {
        binding.btnDone.setOnClickListener {
            finish()
        }

        binding.btnRetry.setOnClickListener {
            finish()
        }
    }

    private fun playSuccessSound() {
        try {
            // Play success sound if resource exists
            val mediaPlayer = MediaPlayer.create(this, R.raw.success)
            // create can return null, so these calls are null-safe; the player releases itself
            // once playback ends.
            mediaPlayer?.setOnCompletionListener { it.release() }
            mediaPlayer?.start()
        } catch (e: Exception) {
            // Sound playback is optional
        }
    }

    override fun onBackPressed() {
        // Back is disabled; only the buttons close this screen
    }
}
