/*
 * The printer encoder's settings that the print paths pass around. Only the duplex choice is used
 * here; the IPP request turns it into the "sides" attribute.
 */
package com.zallevex.brotherprint.core.printer

object BrotherGdiProtocolEncoder {
    /** How sheets are printed: one side, or both sides flipped on the long or the short edge. */
    enum class DuplexMode { NONE, LONG_EDGE, SHORT_EDGE }
}
