package com.brilario.rmoz

// RMOZ API Response models
data class TransactionResponse(
    val success: Any? = null,
    val tx_hash: String? = null,
    val error: String? = null
)
