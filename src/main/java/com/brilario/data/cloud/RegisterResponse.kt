/*
 * Registration reply with a success flag, a message, and a palm ID and user details that may be
 * null.
 */
package com.brilario.data.cloud

data class RegisterResponse(
    val success: Boolean,
    val message: String,
    val palmId: String?,
    val user: UserInfo?,
)
