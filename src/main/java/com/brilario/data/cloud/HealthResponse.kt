/*
 * Server health status; timestamp is optional and defaults to null.
 */
package com.brilario.data.cloud

data class HealthResponse(
    val status: String,
    val timestamp: String? = null
)
