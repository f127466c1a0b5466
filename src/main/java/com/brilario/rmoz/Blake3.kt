package com.brilario.rmoz

import org.bouncycastle.crypto.digests.Blake3Digest

/**
 * BLAKE3 with a 32-byte output (BouncyCastle's digest).
 */
object Blake3 {
    fun hash(input: ByteArray): ByteArray {
        val digest = Blake3Digest(256)
        digest.update(input, 0, input.size)
        return ByteArray(32).also { digest.doFinal(it, 0) }
    }
}
