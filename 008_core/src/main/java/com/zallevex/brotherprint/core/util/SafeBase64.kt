/*
 * Base64 that behaves the same on every runtime: standard alphabet, padded, no line breaks.
 */
package com.zallevex.brotherprint.core.util

import java.util.Base64

object SafeBase64 {
    /** Encodes length bytes of data starting at offset. */
    fun encode(data: ByteArray, offset: Int, length: Int): String =
        Base64.getEncoder().encodeToString(data.copyOfRange(offset, offset + length))
}
