/*
 * Server reply to a user deletion, with status flags and a message.
 */
package com.brilario.data.cloud

data class DeleteUserResponse(
    val success: Boolean,
    val message: String,
    val deleted: Boolean
)
