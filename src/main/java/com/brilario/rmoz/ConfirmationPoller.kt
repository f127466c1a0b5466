package com.brilario.rmoz

import com.brilario.benchmark.MetricsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okhttp3.Request
import timber.log.Timber

internal class ConfirmationPoller(
    private val timeoutSeconds: Int,
    private val manager: RmozManager,
    private val txHash: String
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            MetricsTracker.beginSpan("waitForConfirmation")
            val startTime = System.currentTimeMillis()
            val maxWaitTime = timeoutSeconds * 1000L
            while (System.currentTimeMillis() - startTime < maxWaitTime) {
                val request = Request.Builder()
                        .url("${manager.baseUrl}/api/v1/transactions/$txHash")
                        .get()
                        .build()
                try {
                    val response = manager.client.newCall(request).execute()
                    if (response.isSuccessful) {
                        val body = response.body?.string()
                        val statusResponse =
                                manager.gson.fromJson(body, TransactionStatusResponse::class.java)
                        if (statusResponse.status == "confirmed") {
                            Timber.d("Transaction confirmed: $txHash")
                            MetricsTracker.endSpan("waitForConfirmation")
                            return true
                        }
                    } else {
                        response.close()
                    }
                    MetricsTracker.mark("confirmationPoll")
                } catch (e: Exception) {
                    Timber.w(e, "Error checking transaction status")
                }
                delay(500) // Poll every 500ms
            }
            Timber.w("Transaction confirmation timeout")
            MetricsTracker.endSpan("waitForConfirmation")
            false
        } catch (e: Exception) {
            MetricsTracker.endSpan("waitForConfirmation")
            Timber.e(e, "Exception waiting for confirmation")
            false
        }
    }
}
