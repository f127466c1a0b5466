/*
 * User record with ID, name, phone and wallet fields; the last five may be null and default to
 * null.
 */
package com.brilario.data.cloud

import com.google.gson.annotations.SerializedName

data class UserInfo(
    val userId: String,
    val palmId: String,
    val name: String,
    val phone: String,
    val walletAddress: String,
    @SerializedName("walletAddressHex") val publicKeyHex: String? = null,
    val networkType: String? = null,
    val createdAt: Long? = null,
    val updatedAt: Long? = null,
    val enrolledAt: String? = null,
)
