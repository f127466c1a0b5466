package com.brilario.data.cloud

import com.brilario.app
import com.brilario.stubs.CloudPalmServer
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudPalmManagerTest {

    private val server = CloudPalmServer.start(0)

    @After
    fun stopServer() = server.stop()

    /** The app's cloud client, built as the app builds it for the server URL saved in its settings. */
    private fun cloud(url: String = "http://127.0.0.1:${server.port()}"): CloudPalmManager {
        app().preferencesManager.serverUrl = url
        app().initializeCloudClient()
        return app().cloudPalmManager!!
    }

    /** A 22528-byte enrolment template whose traditional part (bytes 2048..6143) is [feature]. */
    private fun template(feature: ByteArray) = ByteArray(22528).also { feature.copyInto(it, 2048) }

    private suspend fun CloudPalmManager.register(userId: String, feature: ByteArray) =
        registerUser(userId, "Name $userId", "0812", "rmoz-$userId", "ab$userId", "mnemonic of $userId", template(feature))

    @Test
    fun authenticatesTheBestMatchingPalmAtOrAboveTheThresholdAndRefusesDuplicates() = runBlocking {
        val cloud = cloud()
        val ann = ByteArray(4096) { (it % 200).toByte() }
        val bob = ByteArray(4096) { (199 - it % 200).toByte() }
        val annPalmId = cloud.register("ann", ann).getOrThrow()
        cloud.register("bob", bob).getOrThrow()

        val (palmId, user, mnemonic) = cloud.authenticateUser(ann).getOrThrow()
        assertEquals(listOf(annPalmId, "ann", "Name ann", "abann", "mnemonic of ann"),
            listOf(palmId, user.userId, user.name, user.publicKeyHex, mnemonic))
        assertEquals("bob", cloud.authenticateUser(bob).getOrThrow().second.userId)
        // Every unsigned byte 12 off (some across 127/128), the local match's limit: confidence 60, enough for 60, not for 61.
        val near = ByteArray(4096) { (it % 200 + 12).toByte() }
        assertEquals("ann", cloud.authenticateUser(near, 60).getOrThrow().second.userId)
        assertTrue(cloud.authenticateUser(near, 61).exceptionOrNull()!!.message!!.contains("No matching palm found"))

        assertTrue(cloud.register("ann", bob).exceptionOrNull()!!.message!!.contains("already registered"))
        assertEquals("ann", cloud.authenticateUser(ann).getOrThrow().second.userId)
    }

    @Test
    fun listsGetsAndDeletesUsersAndTestsTheConnection() = runBlocking {
        val cloud = cloud()
        cloud.register("ann", ByteArray(4096)).getOrThrow()
        cloud.register("bob", ByteArray(4096)).getOrThrow()
        assertEquals(listOf("ann", "bob"), cloud.getAllUsers().getOrThrow().map { it.userId })

        assertTrue(cloud.deleteUser("ann").getOrThrow())
        assertTrue(cloud.deleteUser("ann").isFailure)
        assertTrue(cloud.getUser("ann").isFailure)
        assertEquals("rmoz-bob", cloud.getUser("bob").getOrThrow().walletAddress)
        assertEquals(listOf("bob"), cloud.getAllUsers().getOrThrow().map { it.userId })

        assertTrue(cloud.testConnection())
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        assertFalse(cloud("http://127.0.0.1:$closedPort").testConnection())
    }
}
