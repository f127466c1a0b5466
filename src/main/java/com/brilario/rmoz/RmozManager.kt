/*
 * Generates and restores Ed25519 key pairs, derives 38-character addresses from public keys, and
 * calls a node over HTTP for balances, nonces, health checks and payments. To build an address,
 * the code hashes the public key with BLAKE3, keeps 20 bytes behind a version byte, regroups the
 * bits into 5-bit values and maps each value to a letter of the charset; decoding reverses the
 * last steps for validation. A payment reads the sender's nonce, builds a map transaction, signs
 * its key-sorted JSON, hashes the signed bytes plus the signature, posts it and then polls for
 * confirmation. Network methods run on Dispatchers.IO and return exceptions as Result failures
 * instead of throwing them. The only shared state is the lazily built client and Gson, plus the
 * companion's constants and JSON mapper.
 */
package com.brilario.rmoz

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.Gson
import com.brilario.benchmark.MetricsTracker
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.i2p.crypto.eddsa.EdDSAEngine
import net.i2p.crypto.eddsa.EdDSAPrivateKey
import net.i2p.crypto.eddsa.EdDSAPublicKey
import net.i2p.crypto.eddsa.KeyPairGenerator
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveSpec
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * Main manager class for RMOZ Pay SDK
 */
class RmozManager(
    private val serverUrl: String,
    private val token: String,
    private val port: String,
) {
    /**
     * Built on first use by HttpClientFactory, then reused by every network call on this instance.
     */
    internal val client: OkHttpClient by lazy(HttpClientFactory)
    internal val gson: Gson by lazy(GsonFactory)
    /**
     * One Ed25519 curve spec is shared by seed recovery and key building, so keys recovered from a
     * seed use the same curve as freshly generated ones.
     */
    private val edDSASpec: EdDSANamedCurveSpec = EdDSANamedCurveTable.getByName("Ed25519")

    internal val baseUrl: String
        get() = "${serverUrl.trimEnd('/')}:${port.ifEmpty { "8081" }}"


    /**
     * Create a new RMOZ account
     */
    fun createAccount(): AccountInfo {
        // Generate Ed25519 keypair
        val keyGen = KeyPairGenerator()
        // A key size of 256 requests Ed25519 from this library's generator, with SecureRandom as
        // the entropy source.
        keyGen.initialize(256, SecureRandom())
        val keyPair = keyGen.generateKeyPair()
        val privateKey = keyPair.private as EdDSAPrivateKey
        val publicKey = keyPair.public as EdDSAPublicKey

        // The 32-byte seed is enough to rebuild the whole key pair through getKeyPairFromSeed,
        // which is why it is also returned as the mnemonic.
        val seedHex = bytesToHex(privateKey.seed)
        val privateKeyHex = bytesToHex(privateKey.seed) // For EdDSAPrivateKey, seed is the private key
        val publicKeyHex = bytesToHex(publicKey.abyte)
        // The address is derived from the raw 32-byte public key, not from its hex form.
        val address = publicKeyToRmzAddress(publicKey.abyte)

        Timber.d("Created RMOZ account: $address")

        return AccountInfo(
            address = address,
            publicKeyHex = publicKeyHex,
            privateKey = privateKeyHex,
            mnemonic = seedHex
        )
    }

    /**
     * Recover account from seed hex
     */
    fun getKeyPairFromSeed(seedHex: String): RmozKeyPair {
        // seedHex is actually the private key seed in this case
        val seed = hexToBytes(seedHex)
        // The hex must decode to the curve's seed length; the spec expands the seed into the
        // private scalar and the public point.
        val privateKeySpec = EdDSAPrivateKeySpec(seed, edDSASpec)
        val privateKey = EdDSAPrivateKey(privateKeySpec)
        // privateKey.a is the public point derived from the seed, so the same seed always gives
        // the same public key and address.
        val publicKey = EdDSAPublicKey(EdDSAPublicKeySpec(privateKey.a, edDSASpec))

        return RmozKeyPair(
            privateKey = privateKey,
            publicKey = publicKey,
            publicKeyHex = bytesToHex(publicKey.abyte),
            addressRmz = publicKeyToRmzAddress(publicKey.abyte)
        )
    }

    /**
     * Derive RMZ address from Ed25519 public key
     */
    private fun publicKeyToRmzAddress(publicKey: ByteArray): String {
        // The address commits only to the first 20 bytes of the BLAKE3 digest of the public key.
        val hashed = blake3(publicKey)
        val hash20 = hashed.copyOfRange(0, 20)

        val addrPayload = ByteArray(21)
        // The version byte comes first. isValidAddress reads it back from payload[0] after
        // decoding.
        addrPayload[0] = 0x02
        System.arraycopy(hash20, 0, addrPayload, 1, 20)

        // 21 bytes are 168 bits: 33 full 5-bit groups with 3 bits left over, which padding turns
        // into a 34th group. With the 4-character prefix this gives the 38 characters that
        // isValidAddress requires.
        val data5bit = convertBits(addrPayload, 8, 5, true)
        val sb = StringBuilder("RMZ1")
        for (d in data5bit) sb.append(BECH32_CHARSET[d])

        // The charset and prefix are already upper case, so uppercase() leaves the result
        // unchanged and addresses come out upper case.
        return sb.toString().uppercase()
    }

    /**
     * Decode RMZ address to payload
     */
    private fun decodeAddress(address: String): ByteArray? {
        // Upper-casing first lets lower-case input decode too; isValidAddress rejects mixed case
        // before calling this method.
        val upper = address.uppercase()
        if (!upper.startsWith("RMZ1")) return null

        // Any character outside the charset makes the whole decode return null through the
        // non-local return in the initializer.
        val data5bit = IntArray(upper.length - 4) { i ->
            CHARSET_REV[upper[4 + i]] ?: return null
        }

        val payload = convertBits(data5bit, 5, 8, false) ?: return null
        // A well-formed 34-character body decodes to exactly 21 bytes, so any other size means the
        // body length was wrong.
        if (payload.size != 21) return null

        return payload
    }

    /**
     * Convert bits (8-bit to 5-bit or vice versa)
     */
    private fun convertBits(data: ByteArray, fromBits: Int, toBits: Int, pad: Boolean): IntArray {
        // acc is never masked, so bits can overflow off the top, but each extraction reads only
        // the low bits below the current count, so the output is unaffected.
        var acc = 0
        var bits = 0
        val result = mutableListOf<Int>()
        val maxv = (1 shl toBits) - 1

        for (value in data) {
            // Masking with 0xFF turns signed bytes into 0..255; without it a negative byte would
            // fill acc with sign bits.
            val v = value.toInt() and 0xFF
            acc = (acc shl fromBits) or v
            bits += fromBits

            while (bits >= toBits) {
                bits -= toBits
                // Emits the oldest toBits bits still waiting in acc, from most significant to
                // least.
                result.add((acc shr bits) and maxv)
            }
        }

        if (pad && bits > 0) {
            // Left-aligns the leftover bits and fills with zeros. For example, 3 leftover bits 101
            // become the 5-bit value 10100.
            result.add((acc shl (toBits - bits)) and maxv)
        }

        return result.toIntArray()
    }

    /**
     * Convert bits with validation (overload for IntArray input)
     */
    private fun convertBits(data: IntArray, fromBits: Int, toBits: Int, pad: Boolean): ByteArray? {
        var acc = 0
        var bits = 0
        val result = mutableListOf<Byte>()
        val maxv = (1 shl toBits) - 1

        for (value in data) {
            // Each input must fit in fromBits bits; a value of 32 or more in 5-bit mode fails the
            // whole decode.
            if (value < 0 || value >= (1 shl fromBits)) return null
            acc = (acc shl fromBits) or value
            bits += fromBits

            while (bits >= toBits) {
                bits -= toBits
                result.add(((acc shr bits) and maxv).toByte())
            }
        }

        if (pad && bits > 0) {
            result.add(((acc shl (toBits - bits)) and maxv).toByte())
        } else if (!pad && (bits >= fromBits || ((acc shl (toBits - bits)) and maxv) != 0)) {
            // Without padding, leftovers are allowed only if fewer than fromBits bits remain and
            // all of them are zero. 34 groups give 170 bits, so 2 zero bits may remain after 21
            // bytes.
            return null
        }

        return result.toByteArray()
    }

    /**
     * BLAKE3 hash function
     */
    private fun blake3(input: ByteArray): ByteArray {
        // Delegates to Blake3.hash; only the first 20 bytes of its output are used by
        // publicKeyToRmzAddress.
        return Blake3.hash(input)
    }

    /**
     * Get account balance
     */
    suspend fun getBalance(address: String): Result<Long> = withContext(Dispatchers.IO) {
        try {
            // Every exit path, including the catch, closes the span with endSpan so begin and end
            // stay paired.
            MetricsTracker.beginSpan("getBalance")
            val url = "$baseUrl/api/v1/accounts/$address"
            Timber.d("Getting balance from: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string()
                // The balance is read from the same account endpoint that getNonce uses.
                val account = gson.fromJson(json, AccountResponse::class.java)

                // Return balance as Long in halalas
                val balanceHalalas = account.balance ?: 0L

                // Long division here logs whole units only; for example, 1,500,000 shows as 1.
                Timber.d("Balance for $address: $balanceHalalas halalas = ${balanceHalalas / MINOR_UNITS_PER_UNIT} SAR")
                MetricsTracker.endSpan("getBalance")
                Result.success(balanceHalalas)
            } else {
                val errorMsg = "Failed to get balance: ${response.code} ${response.message}"
                Timber.e(errorMsg)
                // The body is not read on this path, so the response is closed explicitly.
                response.close()
                MetricsTracker.endSpan("getBalance")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            MetricsTracker.endSpan("getBalance")
            Timber.e(e, "Exception getting balance")
            Result.failure(e)
        }
    }

    /**
     * Get account information including nonce
     */
    suspend fun getNonce(address: String): Result<Long> = withContext(Dispatchers.IO) {
        try {
            MetricsTracker.beginSpan("getNonce")
            val url = "$baseUrl/api/v1/accounts/$address"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string()
                val account = gson.fromJson(json, AccountResponse::class.java)
                // A missing nonce is read as 0, so sendPayment then uses 1 for the first
                // transaction.
                val nonce = account.nonce ?: 0L
                Timber.d("Nonce for $address: $nonce")
                MetricsTracker.endSpan("getNonce")
                Result.success(nonce)
            } else {
                Timber.e("Failed to get nonce: ${response.code}")
                response.close()
                MetricsTracker.endSpan("getNonce")
                Result.failure(Exception("Failed to get nonce: ${response.message}"))
            }
        } catch (e: Exception) {
            MetricsTracker.endSpan("getNonce")
            Timber.e(e, "Exception getting nonce")
            Result.failure(e)
        }
    }

    /**
     * Send payment to another address
     */
    suspend fun sendPayment(
        fromPrivateKeyHex: String,
        toAddress: String,
        amountMinorUnits: Long,
        note: String? = null,
        compliance: ComplianceData? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        // Any exception thrown during key recovery, signing or HTTP ends in the catch below as a
        // failure result.
        try {
            // 1. Validate inputs and recover key pair
            val keyPair = getKeyPairFromSeed(fromPrivateKeyHex)
            // The sender address and public key come from the private key itself, so the caller
            // cannot pass a sender that does not match the key.
            val fromPublicKeyHex = keyPair.publicKeyHex
            val fromAddress = keyPair.addressRmz

            // The recipient is checked here with contract addresses allowed, before any network
            // call.
            if (!isValidAddress(toAddress)) {
                return@withContext Result.failure(Exception("Invalid recipient address: must be a valid RMZ1 address"))
            }

            // 2. Get current account nonce
            val nonceResult = getNonce(fromAddress)
            // A nonce lookup failure is passed through unchanged, so no transaction is built.
            nonceResult.exceptionOrNull()?.let { return@withContext Result.failure(it) }
            // The next transaction uses the stored nonce plus one; for example, a stored nonce of
            // 4 gives 5.
            val nonce = nonceResult.getOrThrow() + 1

            // 3. Create transaction
            val transaction = buildTransaction(
                from = fromAddress,
                to = toAddress,
                amount = amountMinorUnits,
                fee = DEFAULT_FEE,
                nonce = nonce,
                publicKey = fromPublicKeyHex,
                compliance = compliance
            )

            // 4. Sign transaction
            MetricsTracker.beginSpan("signTransaction")
            // The canonical bytes are returned with the signature so that the hash below covers
            // exactly the bytes that were signed.
            val (signatureHex, canonicalBytes) = signTransaction(transaction, keyPair.privateKey)
            MetricsTracker.endSpan("signTransaction")
            // The signature is added only after signing, because the signed form must not contain
            // it.
            transaction["signature"] = signatureHex

            // 5. Compute transaction hash
            val sigBytes = hexToBytes(signatureHex)
            // The hash covers the canonical JSON followed by the 64 raw signature bytes, not their
            // hex form.
            val txHash = sha256(canonicalBytes + sigBytes)
            transaction["tx_hash"] = bytesToHex(txHash)

            // 6. Submit transaction to node
            MetricsTracker.beginSpan("submitTransaction")
            val url = "$baseUrl/api/v1/transactions"
            Timber.d("Submitting transaction to: $url")

            // The posted JSON comes from Gson and is not the canonical form; the node receives the
            // signature and tx_hash alongside the fields.
            val jsonPayload = gson.toJson(transaction)
            Timber.d("Transaction payload: $jsonPayload")

            val request = Request.Builder()
                .url(url)
                .post(jsonPayload.toRequestBody("application/json".toMediaType()))
                .build()

            val response = client.newCall(request).execute()
            MetricsTracker.endSpan("submitTransaction")
            // The body is read before the status check so that failure messages can include it.
            val responseBody = response.body?.string()
            if (!response.isSuccessful) {
                val msg = "Failed to submit transaction: ${response.code} $responseBody"
                Timber.e(msg)
                return@withContext Result.failure(Exception(msg))
            }

            val txResponse = gson.fromJson(responseBody, TransactionResponse::class.java)
            Timber.d("Transaction response: success=${txResponse.success}, tx_hash=${txResponse.tx_hash}")
            // Success is accepted as a boolean true, a number equal to 1, or the strings "true"
            // (in any case) or "1". Anything else, including null, counts as a rejection.
            val accepted = when (val s = txResponse.success) {
                is Boolean -> s
                is Number -> s.toInt() == 1
                is String -> s.equals("true", ignoreCase = true) || s == "1"
                else -> false
            }
            if (!accepted) {
                val msg = "Transaction rejected: $responseBody"
                Timber.e(msg)
                return@withContext Result.failure(Exception(msg))
            }

            // 7. Wait for confirmation or timeout
            val finalHash = txResponse.tx_hash ?: (transaction["tx_hash"] as String)
            Timber.d("Transaction submitted: ${finalHash}")

            // Polls for up to the default timeout of 30.
            val confirmed = waitForConfirmation(finalHash)
            if (confirmed) {
                Timber.d("Transaction confirmed: ${finalHash}")
                Result.success(finalHash)
            } else {
                Timber.w("Transaction submitted but confirmation timeout: ${finalHash}")
                // A confirmation timeout still returns success with the hash, so callers cannot
                // tell confirmed from pending by the Result alone.
                Result.success(finalHash) // Return hash but with warning
            }

        } catch (e: Exception) {
            Timber.e(e, "Exception sending payment")
            Result.failure(e)
        }
    }

    /**
     * Build transaction structure according to node specification
     */
    private fun buildTransaction(
        from: String,
        to: String,
        amount: Long,
        fee: Long,
        nonce: Long,
        publicKey: String,
        compliance: ComplianceData? = null
    ): MutableMap<String, Any> {
        // Timestamps are in whole seconds. Because the map is mutable, signature and tx_hash can
        // be added to it later.
        val tx = mutableMapOf<String, Any>(
            "from" to from,
            "to" to to,
            "amount" to amount,
            "fee" to fee,
            "nonce" to nonce,
            "public_key" to publicKey,
            "timestamp" to (System.currentTimeMillis() / 1000) // Unix timestamp
        )

        // Add compliance if provided
        compliance?.let {
            // Compliance is a nested map, and canonicalize sorts its keys as well.
            tx["compliance"] = mapOf(
                "jurisdiction" to it.jurisdiction,
                "entity_type" to it.entityType,
                "currency" to it.currency
            )
        }

        return tx
    }

    /**
     * Sign transaction with Ed25519 private key
     */
    private fun signTransaction(tx: Map<String, Any>, privateKey: EdDSAPrivateKey): Pair<String, ByteArray> {
        // Create canonical representation for signing (exclude signature and tx_hash)
        val canonicalObj = HashMap<String, Any>(tx)
        // Removing these keys makes signing give the same bytes whether or not the map was already
        // signed.
        canonicalObj.remove("signature")
        canonicalObj.remove("tx_hash")

        // Sorting is done here and again by the mapper's ORDER_MAP_ENTRIES_BY_KEYS setting, so the
        // key order stays the same no matter which map type holds the entries.
        val canonicalized = canonicalize(canonicalObj)
        val jsonData = canonicalMapper.writeValueAsBytes(canonicalized)
        Timber.d("Signing canonical JSON: ${String(jsonData, Charsets.UTF_8)}")

        // Sign with Ed25519
        val signature = EdDSAEngine(MessageDigest.getInstance("SHA-512"))
        // Ed25519 signing in this library needs a SHA-512 digest, which the engine is built with.
        signature.initSign(privateKey)
        signature.update(jsonData)
        val signatureBytes = signature.sign()

        return Pair(bytesToHex(signatureBytes), jsonData)
    }

    /**
     * Canonicalize a structure: sort map keys recursively and keep lists as-is
     */
    @Suppress("UNCHECKED_CAST")
    private fun canonicalize(v: Any?): Any? {
        // Map keys that are not strings are dropped. Lists keep their order, with each element
        // canonicalized, and scalars pass through unchanged.
        return when (v) {
            is Map<*, *> -> {
                // ensure deterministic key ordering by sorting keys
                val keys = v.keys.filterIsInstance<String>().sorted()
                // A LinkedHashMap keeps the sorted insertion order when the map is serialized.
                val sorted = LinkedHashMap<String, Any?>()
                for (k in keys) {
                    sorted[k] = canonicalize(v[k])
                }
                sorted
            }
            is List<*> -> v.map { canonicalize(it) }
            else -> v
        }
    }

    /**
     * Wait for transaction confirmation with timeout
     */
    internal suspend fun waitForConfirmation(txHash: String, timeout: Int = 30): Boolean =
        withContext(Dispatchers.IO, ConfirmationPoller(timeout, this, txHash))

        /**
         * Send atomic payment operation
         */
        suspend fun sendAtomicPayment(
            fromPrivateKeyHex: String,
            toAddress: String,
            amountMinorUnits: Long,
            note: String? = null,
            compliance: ComplianceData? = null
        ): Result<AtomicTransactionResult> = withContext(Dispatchers.IO) {
        // Sends through sendPayment, which already waits for confirmation, then checks once more
        // with a timeout of 1 to fill the confirmed flag.
        try {
            val result = sendPayment(fromPrivateKeyHex, toAddress, amountMinorUnits, note, compliance)
            // A failed payment is passed through unchanged and no confirmation check is made.
            val txHash = result.getOrElse { return@withContext Result.failure(it) }
            Result.success(
                AtomicTransactionResult(
                    txId = txHash,
                    confirmed = waitForConfirmation(txHash, 1),
                    timestamp = System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            Timber.e(e, "Exception in atomic payment")
            Result.failure(e)
        }
    }

    /**
     * Validate RMZ address format
     */
    fun isValidAddress(address: String, allowContract: Boolean = true): Boolean {
        // Check basic format
        if (address.length != 38) return false
        // Prefix matching ignores case, so "rmz1" is accepted as well.
        val upper = address.uppercase()
        if (!upper.startsWith("RMZ1")) return false

        // Check mixed case
        val data = address.substring(4)
        // The body must be all upper case or all lower case; digits count as both.
        val allUpper = data == data.uppercase()
        val allLower = data == data.lowercase()
        if (!allUpper && !allLower) return false

        // Decode payload
        val payload = decodeAddress(address)
        // decodeAddress returns null on bad characters, bad padding or a wrong length.
        if (payload == null || payload.size != 21) return false

        // Check version byte (0x02 or 0x20; 0x10 only when contracts are allowed)
        val version = payload[0].toInt() and 0xFF
        val validVersion = version == 0x02 || version == 0x20
        // Versions 0x02 and 0x20 always pass; 0x10 passes only when allowContract is true, and
        // every other version fails.
        return if (validVersion) true else version == 0x10 && allowContract
      }

    /**
     * Test connection to RMOZ node
     */
    suspend fun testConnection(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "$baseUrl/api/v1/health"
            Timber.d("Testing connection to: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            // Only the status is needed, so the response is closed at once; its code and message
            // can still be read after closing.
            response.close()
            if (response.isSuccessful) {
                Timber.d("Node connection successful")
                Result.success("Connected to RMOZ node at $baseUrl")
            } else {
                val errorMsg = "Connection failed: ${response.code} ${response.message}"
                Timber.e(errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception testing node connection")
            Result.failure(e)
        }
    }

    // Utility functions
    private fun bytesToHex(bytes: ByteArray): String {
        // Each byte becomes two hex characters through ByteToHex.
        return bytes.joinToString("", transform = ByteToHex)
    }

    private fun hexToBytes(hex: String): ByteArray {
        val len = hex.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // Each pair of characters becomes one byte, the first as the high nibble. For example,
            // "0aff" gives 0x0A, 0xFF.
            data[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    /**
     * Used only for the transaction hash in sendPayment.
     */
    private fun sha256(data: ByteArray): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(data)
    }

    /**
     * Convert minor units (micro-units) to major units (float)
     * Example: 1,000,000 halalas = 1.000000 SAR
     */
    fun toMajorUnits(minorUnits: Long): Double {
        // For example, 2,500,000 minor units gives 2.5.
        return minorUnits.toDouble() / MINOR_UNITS_PER_UNIT
    }

    /**
     * Convert major units (float) to minor units (micro-units)
     * Example: 1.50 SAR = 1,500,000 halalas
     */
    fun toMinorUnits(amount: Double): Long {
        // Rounds to the nearest minor unit. For example, 1.5 gives 1,500,000.
        return (amount * MINOR_UNITS_PER_UNIT).roundToLong()
    }

    companion object {
        /**
         * Six decimal places separate minor units from major units, and the logging and both
         * conversion methods use this same factor.
         */
        private const val MINOR_UNITS_PER_UNIT = 1_000_000L

        // Default fee for transactions (in minor units / halalas)
        private const val DEFAULT_FEE = 0L

        // Bech32 charset for address encoding/decoding
        private const val BECH32_CHARSET = "QPZRY9X8GF2TVDW0S3JN54KHCE6MUA7L"
        /**
         * Reverse lookup from character to 5-bit value; it holds only upper-case keys, which is
         * why decodeAddress upper-cases its input first.
         */
        private val CHARSET_REV = BECH32_CHARSET.mapIndexed { index, c -> c to index }.toMap()
        /**
         * Shared by every signing call; it sorts keys and skips nulls, so equal transactions
         * always serialize to the same bytes for signing.
         */
        private val canonicalMapper: ObjectMapper = ObjectMapper()
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)

    }
}
