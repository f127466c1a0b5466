package com.brilario.rmoz

import net.i2p.crypto.eddsa.EdDSAPrivateKey
import net.i2p.crypto.eddsa.EdDSAPublicKey

/**
 * Key pair data class
 */
data class RmozKeyPair(
    val privateKey: EdDSAPrivateKey,
    val publicKey: EdDSAPublicKey,
    val publicKeyHex: String,
    val addressRmz: String // RMOZ wallet address
)
