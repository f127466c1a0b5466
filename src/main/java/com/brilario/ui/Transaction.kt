/*
 * Immutable record of one transfer, as bound by TransactionAdapter.
 */
package com.brilario.ui

data class Transaction(
    val txId: String,
    val fromAddress: String,
    val toAddress: String,
    val amount: Double,
    val note: String,
    val timestamp: Long,
    val userName: String
)
