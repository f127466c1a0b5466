/*
 * Wraps the remote palm service's calls for registering, matching, listing, fetching and deleting
 * users, and turns each HTTP response into a Kotlin Result. Byte templates are Base64-encoded
 * before they go into request objects. Apart from testConnection, each call returns any
 * non-success outcome as Result.failure instead of letting it propagate: an unsuccessful response,
 * a false success flag or a thrown exception. Register and authenticate also time their calls
 * through MetricsTracker spans.
 */
package com.brilario.data.cloud

import android.util.Base64
import com.brilario.benchmark.MetricsTracker
import timber.log.Timber

/**
 * Every server call goes through apiClient.getApi(), fetched again on each call; the manager keeps
 * no other state.
 */
class CloudPalmManager(private val apiClient: CloudApiClient) {
    
    /**
     * Sends the user's identity, wallet data, mnemonic and Base64 template to the server and
     * yields the palmId the server assigns. The id is returned only when the HTTP status is
     * successful and the body also reports success as true.
     */
    suspend fun registerUser(
        userId: String,
        name: String,
        phone: String,
        walletAddress: String,
        publicKeyHex: String,
        mnemonic: String,
        template: ByteArray
    ): Result<String> {
        return try {
            // The span is opened inside the try, so every exit path closes it under the same name:
            // success, server rejection or exception.
            MetricsTracker.beginSpan("cloudRegister")
            Timber.d("Registering user to cloud: $userId")
            
            // NO_WRAP keeps the encoded template on one line with no newline characters, so a
            // 4-byte template becomes an 8-character string with no trailing line break.
            val templateBase64 = Base64.encodeToString(template, Base64.NO_WRAP)
            
            val request = RegisterRequest(
                userId = userId,
                name = name,
                phone = phone,
                walletAddress = walletAddress,
                publicKeyHex = publicKeyHex,
                mnemonic = mnemonic,
                template = templateBase64
            )
            
            val response = apiClient.getApi().registerUser(request)
            
            if (response.isSuccessful && response.body()?.success == true) {
                // If the server reports success but omits palmId, the !! throws and the catch
                // below turns it into a failure result.
                val palmId = response.body()!!.palmId!!
                Timber.d("Cloud registration successful: $palmId")
                MetricsTracker.endSpan("cloudRegister")
                Result.success(palmId)
            } else {
                // A missing body or a missing message falls back to fixed text, so the failure
                // always carries a non-null message.
                val error = response.body()?.message ?: "Registration failed"
                Timber.e("Cloud registration failed: $error")
                MetricsTracker.endSpan("cloudRegister")
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            MetricsTracker.endSpan("cloudRegister")
            Timber.e(e, "Cloud registration error")
            Result.failure(e)
        }
    }
    
    /**
     * Matches a palm feature against the server's stored templates and, on success, yields the
     * palm id, the user's info and that user's mnemonic together in a Triple. threshold is passed
     * to the server unchanged and is 60 when omitted.
     */
    suspend fun authenticateUser(
        feature: ByteArray,
        threshold: Int = 60
    ): Result<Triple<String, UserInfo, String>> {
        return try {
            MetricsTracker.beginSpan("cloudAuthenticate")
            Timber.d("Authenticating user with cloud")
            
            val templateBase64 = Base64.encodeToString(feature, Base64.NO_WRAP)
            
            val request = AuthenticateRequest(
                palmTemplateBase64 = templateBase64,
                threshold = threshold
            )
            
            val response = apiClient.getApi().authenticateUser(request)
            
            if (response.isSuccessful && response.body()?.success == true) {
                val authResponse = response.body()!!
                val palmId = authResponse.palmId!!
                // A success response with no user also throws here and is reported through the
                // catch as a failure.
                val user = authResponse.user!!
                Timber.d("Cloud authentication successful: $palmId (confidence: ${authResponse.confidence})")
                // Ambil mnemonic dari response; jika null, return failure
                val mnemonic = authResponse.mnemonic ?: throw Exception("Mnemonic not found in response")
                MetricsTracker.endSpan("cloudAuthenticate")
                Result.success(Triple(palmId, user, mnemonic))
            } else {
                val error = response.body()?.message ?: "Authentication failed"
                Timber.e("Cloud authentication failed: $error")
                MetricsTracker.endSpan("cloudAuthenticate")
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            MetricsTracker.endSpan("cloudAuthenticate")
            Timber.e(e, "Cloud authentication error")
            Result.failure(e)
        }
    }
    
    /**
     * Unlike register and authenticate, this call and the ones below record no metrics span. Their
     * failure message is fixed and ignores any message from the server.
     */
    suspend fun getAllUsers(): Result<List<UserInfo>> {
        return try {
            Timber.d("Fetching all users from cloud")
            
            val response = apiClient.getApi().getAllUsers()
            
            if (response.isSuccessful && response.body()?.success == true) {
                // An empty list is still a success, logged with a count of 0.
                val users = response.body()!!.users
                Timber.d("Fetched ${users.size} users from cloud")
                Result.success(users)
            } else {
                Timber.e("Failed to get users")
                Result.failure(Exception("Failed to get users"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Cloud get users error")
            Result.failure(e)
        }
    }

    /**
     * Success here depends only on a successful HTTP status and a present body, because this
     * endpoint's body is a bare UserInfo with no success flag.
     */
    suspend fun getUser(userId: String): Result<UserInfo> {
        return try {
            Timber.d("Fetching user from cloud: $userId")

            val response = apiClient.getApi().getUser(userId)

            if (response.isSuccessful && response.body() != null) {
                val user = response.body()!!
                Timber.d("Fetched user from cloud: ${user.name}")
                Result.success(user)
            } else {
                Timber.e("User not found")
                Result.failure(Exception("User not found"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Cloud get user error")
            Result.failure(e)
        }
    }
    
    /**
     * Yields true only on success; every other path yields a failure, never false. Only the body's
     * success flag is checked.
     */
    suspend fun deleteUser(userId: String): Result<Boolean> {
        return try {
            Timber.d("Deleting user from cloud: $userId")
            
            val response = apiClient.getApi().deleteUser(userId)
            
            if (response.isSuccessful && response.body()?.success == true) {
                Timber.d("User deleted from cloud: $userId")
                Result.success(true)
            } else {
                Timber.e("Failed to delete user")
                Result.failure(Exception("Failed to delete user"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Cloud delete user error")
            Result.failure(e)
        }
    }
    
    /**
     * There is no try block here, so whatever the client throws reaches the caller unwrapped.
     */
    suspend fun testConnection(): Boolean {
        return apiClient.testConnection()
    }
}
