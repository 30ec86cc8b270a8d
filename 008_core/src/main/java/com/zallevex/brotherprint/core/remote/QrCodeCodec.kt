/*
 * The pairing code that links a phone to its home gateway, as typed or scanned. Codes are compared
 * and used in topics in their normal form: letters and digits only, upper case.
 */
package com.zallevex.brotherprint.core.remote

object QrCodeCodec {
    /** Drops spaces, dashes and any other separators and upper-cases the rest: "ab-12 cd" -> "AB12CD". */
    fun normalizePairingCode(code: String): String = code.filter { it.isLetterOrDigit() }.uppercase()

    /** Groups the code in fours for people to read: "AB12CD34" -> "AB12-CD34". */
    fun formatPairingCodeDisplay(code: String): String =
        normalizePairingCode(code).chunked(4).joinToString("-")
}
