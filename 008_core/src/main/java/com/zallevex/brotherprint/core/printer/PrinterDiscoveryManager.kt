/*
 * Printer discovery's shared types. A remote job names the transport that the gateway uses to
 * reach its printer; IPP over the network is the one this library carries.
 */
package com.zallevex.brotherprint.core.printer

object PrinterDiscoveryManager {
    /** How a job reaches the printer. */
    enum class PrinterTransport { IPP }
}
