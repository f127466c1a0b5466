package com.brilario.rmoz

import com.brilario.stubs.RmozNodeServer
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
            node.credit(payer.address, 5_000_000)

            val paid = runBlocking { rmoz.sendAtomicPayment(payer.mnemonic, merchant, 1_500_000) }.getOrThrow()
            assertEquals(3_500_000, node.balance(payer.address))
            assertEquals(1_500_000, node.balance(merchant))
            assertTrue(runBlocking { rmoz.waitForConfirmation(paid.txId, 2) })

            val refused = runBlocking { rmoz.sendAtomicPayment(payer.mnemonic, merchant, 4_000_000) }
            assertTrue(refused.exceptionOrNull()!!.message!!.contains("insufficient balance"))
            assertEquals(3_500_000, node.balance(payer.address))
            assertEquals(1_500_000, node.balance(merchant))
        } finally {
            node.stop()
        }
    }
}
