package com.brilario.data.cloud

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The cloud palm server's HTTP API.
 */
interface CloudPalmApi {

    @POST("api/register")
    suspend fun registerUser(@Body request: RegisterRequest): Response<RegisterResponse>

    @POST("api/authenticate")
    suspend fun authenticateUser(@Body request: AuthenticateRequest): Response<AuthenticateResponse>

    @GET("api/users")
    suspend fun getAllUsers(): Response<GetAllUsersResponse>

    @GET("api/users/{userId}")
    suspend fun getUser(@Path("userId") userId: String): Response<UserInfo>

    @DELETE("api/users/{userId}")
    suspend fun deleteUser(@Path("userId") userId: String): Response<DeleteUserResponse>

    @GET("api/health")
    suspend fun health(): Response<HealthResponse>
}
