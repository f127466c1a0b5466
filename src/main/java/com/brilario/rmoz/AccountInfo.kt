package com.brilario.rmoz

/**
 * Account info: address, keys and recovery mnemonic.
 */
data class AccountInfo(
    val address: String,
    val publicKeyHex: String,
    val privateKey: String,
    val mnemonic: String
)
