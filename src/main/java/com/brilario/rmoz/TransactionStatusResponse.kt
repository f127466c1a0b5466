/*
 * Holds a transaction hash, its status and confirmation flag; every field is nullable and defaults
 * to null.
 */
package com.brilario.rmoz

data class TransactionStatusResponse(
    val tx_hash: String? = null,
    val status: String? = null,
    val confirmed: Boolean? = null
)
