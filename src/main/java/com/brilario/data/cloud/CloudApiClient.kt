package com.brilario.data.cloud

import com.brilario.benchmark.MetricsInterceptorProvider
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Retrofit client of the cloud palm server at [baseUrl].
 */
class CloudApiClient(baseUrl: String) {

    private val api: CloudPalmApi = Retrofit.Builder()
        .baseUrl(baseUrl.trimEnd('/') + "/")
        .client(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .apply { MetricsInterceptorProvider.get()?.let { addInterceptor(it) } }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CloudPalmApi::class.java)

    fun getApi(): CloudPalmApi = api

    suspend fun testConnection(): Boolean {
        return try {
            api.health().isSuccessful
        } catch (e: Exception) {
            Timber.e(e, "Cloud server health check failed")
            false
        }
    }
}
