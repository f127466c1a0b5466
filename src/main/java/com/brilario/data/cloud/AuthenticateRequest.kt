package com.brilario.data.cloud

data class AuthenticateRequest(
    val palmTemplateBase64: String,
    val threshold: Int
)
