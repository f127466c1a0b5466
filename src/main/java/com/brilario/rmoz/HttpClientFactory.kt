package com.brilario.rmoz

import com.brilario.benchmark.MetricsInterceptorProvider
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object HttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .apply {
                // Optional benchmark interceptor
                MetricsInterceptorProvider.get()?.let { addInterceptor(it) }
            }
            .build()
}
