package com.brilario.ui

import com.brilario.R
import com.brilario.benchmark.MetricsTracker
import com.brilario.data.AuthResult
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class PaymentProcessor(
    private val authResult: AuthResult,
    private val activity: PaymentActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(activity) {
            try {
                Timber.d("Processing payment for user: ${authResult.userId}")

                // Fetch live balance
                MetricsTracker.beginSpan("balanceCheck")
                showLoading(true, "Checking balance...")
                Timber.d("Fetching balance for address: ${authResult.walletAddress}")
                val balanceResult = app.rmozManager.getBalance(authResult.walletAddress)
                if (balanceResult.isFailure) {
                    val error = balanceResult.exceptionOrNull()
                    Timber.e(error, "Failed to fetch balance")
                    throw Exception("Failed to fetch balance: ${error?.message ?: "Unknown error"}")
                }

                val balanceHalalas = balanceResult.getOrThrow()
                val balanceSar = app.rmozManager.toMajorUnits(balanceHalalas)
                Timber.d("Balance fetched successfully: $balanceHalalas halalas = $balanceSar SAR")
                MetricsTracker.endSpan("balanceCheck")

                val amount = binding.etAmount.text.toString().toDouble()
                if (balanceSar < amount) throw Exception(getString(R.string.error_insufficient_funds))

                val merchantAddress = app.preferencesManager.getActiveMerchantAddress() ?: throw Exception("No active merchant")

                MetricsTracker.beginSpan("executePayment")
                runOnUiThread { showLoading(true, "Processing payment...") }
                executePayment(authResult, merchantAddress, amount)

            } catch (e: Exception) {
                MetricsTracker.endFlow("PAYMENT")
                Timber.e(e, "Payment processing failed")
                showLoading(false)
                val errorMessage = e.message ?: getString(R.string.error_authentication_failed)
                showErrorDialog(errorMessage)
                isProcessing = false
            }
        }
    }
}
