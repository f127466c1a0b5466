/*
 * Server reply listing stored users, with a count and status message.
 */
package com.brilario.data.cloud

data class GetAllUsersResponse(
    val success: Boolean,
    val message: String,
    val count: Int,
    val users: List<UserInfo>
)
