package com.brilario.data.cloud

data class AuthenticateResponse(
    val success: Boolean,
    val message: String,
    val palmId: String?,
    val user: UserInfo?,
    val confidence: Double?,
    val mnemonic: String?
)
