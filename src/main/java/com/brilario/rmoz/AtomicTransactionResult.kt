/*
 * Immutable value holding a transaction id, a confirmation flag and a Long timestamp.
 */
package com.brilario.rmoz

data class AtomicTransactionResult(
    val txId: String,
    val confirmed: Boolean,
    val timestamp: Long
)
