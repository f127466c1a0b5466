package com.brilario.rmoz

/**
 * Account response; every field may be missing.
 */
data class AccountResponse(
    val address: String? = null,
    val address_legacy: String? = null,
    val balance: Long? = null,
    val nonce: Long? = null
)
