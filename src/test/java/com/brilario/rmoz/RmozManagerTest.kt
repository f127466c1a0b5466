package com.brilario.rmoz

import com.brilario.stubs.RmozNodeServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RmozManagerTest {

    @Test
    fun accountAddressIsValidAndRecoveredFromItsSeed() {
        // No node is started here; this test only creates accounts and checks addresses, so the
        // URL and port are placeholders.
        val rmoz = RmozManager("http://127.0.0.1", "", "1")
        val account = rmoz.createAccount()

        assertTrue(rmoz.isValidAddress(account.address))
        assertEquals(account.address, rmoz.getKeyPairFromSeed(account.mnemonic).addressRmz)
        // version character, padding character, mixed case
        assertFalse(rmoz.isValidAddress(account.address.replaceRange(4, 5, "P")))
        assertFalse(rmoz.isValidAddress(account.address.dropLast(1) + "P"))
        assertFalse(rmoz.isValidAddress(account.address.replaceRange(6, 38, account.address.substring(6).lowercase())))
    }

    @Test
    fun paysFromAFundedAccountAndReportsTheNodesRefusal() {
        val node = RmozNodeServer.start(0)
        try {
            val rmoz = RmozManager("http://127.0.0.1", "", node.port().toString())
            val payer = rmoz.createAccount()
            val merchant = rmoz.createAccount().address
            // Amounts are in base units. After paying 1_500_000 out of 5_000_000, the payer keeps
            // 3_500_000.
            node.credit(payer.address, 5_000_000)

            val paid = runBlocking { rmoz.sendAtomicPayment(payer.mnemonic, merchant, 1_500_000) }.getOrThrow()
            assertEquals(3_500_000, node.balance(payer.address))
            assertEquals(1_500_000, node.balance(merchant))
            // The stub node reports the accepted payment as confirmed before the limit of 2 passed
            // to waitForConfirmation runs out.
            assertTrue(runBlocking { rmoz.waitForConfirmation(paid.txId, 2) })

            // 4_000_000 is more than the 3_500_000 left, so the node refuses it. The unchanged
            // balances show that neither side was partly debited.
            val refused = runBlocking { rmoz.sendAtomicPayment(payer.mnemonic, merchant, 4_000_000) }
            assertTrue(refused.exceptionOrNull()!!.message!!.contains("insufficient balance"))
            assertEquals(3_500_000, node.balance(payer.address))
            assertEquals(1_500_000, node.balance(merchant))
        } finally {
            node.stop()
        }
    }

    @Test
    fun waitingForAnUnknownTransactionReusesOneConnectionAndStopsWhenCancelled() {
        val node = RmozNodeServer.start(0)
        try {
            val rmoz = RmozManager("http://127.0.0.1", "", node.port().toString())
            // An unknown id never confirms, so this returns false once the limit of 2 is reached.
            assertFalse(runBlocking { rmoz.waitForConfirmation("unknown", 2) })
            // All of the polls shared the client's pool and opened only one connection.
            assertEquals(1, rmoz.client.connectionPool.connectionCount())

            val started = System.currentTimeMillis()
            runBlocking {
                // With no limit passed, only cancellation ends this wait. The 5-second bound below
                // shows that cancelling stops the polling promptly.
                val waiting = launch(Dispatchers.IO) { rmoz.waitForConfirmation("unknown") }
                delay(700)
                waiting.cancelAndJoin()
            }
            assertTrue(System.currentTimeMillis() - started < 5_000)
        } finally {
            node.stop()
        }
    }

    @Test
    fun aRejectedTransactionFailsAndAnUnconfirmedOneIsNotReportedConfirmed() {
        // The handler reads this flag on every request, so changing it after start() changes what
        // the node answers next.
        var accepted = false
        val node = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        node.createContext("/") { ex ->
            val body = when {
                // Every POST answers with success set to the flag. The account lookup reports a
                // balance of 5000000 and nonce 0, so the payment gets past the balance check.
                // Every other GET reports the transaction as pending.
                ex.requestMethod == "POST" -> """{"success":$accepted,"tx_hash":"ab12"}"""
                ex.requestURI.path.startsWith("/api/v1/accounts/") -> """{"balance":5000000,"nonce":0}"""
                else -> """{"tx_hash":"ab12","status":"pending"}"""
            }.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        node.start()
        try {
            val rmoz = RmozManager("http://127.0.0.1", "", node.address.port.toString())
            val payer = rmoz.createAccount().mnemonic
            val merchant = rmoz.createAccount().address

            val rejected = runBlocking { rmoz.sendAtomicPayment(payer, merchant, 1_000_000) }
            // A node answer of success false surfaces as a failed Result, not as an exception
            // thrown by the call.
            assertTrue(rejected.exceptionOrNull()!!.message!!.startsWith("Transaction rejected"))

            accepted = true
            val pending = runBlocking { rmoz.sendAtomicPayment(payer, merchant, 1_000_000) }.getOrThrow()
            assertEquals("ab12", pending.txId)
            // The node accepted the transaction but never reports it beyond pending, so the
            // payment comes back unconfirmed.
            assertFalse(pending.confirmed)
        } finally {
            node.stop(0)
        }
    }
}
