package com.brilario.benchmark

import okhttp3.Interceptor
import timber.log.Timber

/**
 * The OkHttp interceptor that times each HTTP request the way MetricsTracker times spans.
 */
object MetricsInterceptorProvider {

    fun get(): Interceptor? = Interceptor { chain ->
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        Timber.d("[metrics] http ${request.method} ${request.url.encodedPath} -> ${response.code} took ${(System.nanoTime() - start) / 1_000_000}ms")
        response
    }
}
