package com.brilario.rmoz

// Formats a single byte as two lowercase hex digits
internal object ByteToHex : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
