package com.brilario.data.cloud

import com.google.gson.annotations.SerializedName

/**
 * Register request body.
 *
 * `publicKeyHex` is serialized under the JSON key `walletAddressHex`.
 */
data class RegisterRequest(
    val userId: String,
    val name: String,
    val phone: String,
    val walletAddress: String,
    @SerializedName("walletAddressHex")
    val publicKeyHex: String?,
    val mnemonic: String,
    val template: String,
    val networkType: String = "rmoz",
)
