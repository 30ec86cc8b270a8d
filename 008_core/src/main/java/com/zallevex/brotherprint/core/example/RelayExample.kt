/*
 * The library's short example. It prints a small PDF on an IPP printer (job 1), starts a home
 * gateway for a fresh pairing code (job 3), asks which codes are taken (job 4), and sends the PDF
 * as a remote job through the broker to that gateway, which prints it (job 2).
 * Settings (system properties): printer.host, printer.port, printer.path for the printer and
 * relay.brokers for the broker list (see the relay object's getActiveBrokers).
 */
package com.zallevex.brotherprint.core.example

import android.content.ContextWrapper
import com.zallevex.brotherprint.core.printer.BrotherGdiProtocolEncoder.DuplexMode
import com.zallevex.brotherprint.core.printer.PrinterDiscoveryManager.PrinterTransport
import com.zallevex.brotherprint.core.printer.UniversalIppPrinter
import com.zallevex.brotherprint.core.remote.QrCodeCodec
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay
import com.zallevex.brotherprint.core.remote.queryOccupiedCodesViaMqtt
import com.zallevex.brotherprint.core.remote.sendRemotePrintJobStreamed
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    val host = System.getProperty("printer.host", "127.0.0.1")
    val port = System.getProperty("printer.port", "631").toInt()
    val path = System.getProperty("printer.path", "/printers/PDF")

    val direct = textPdf("Printed over IPP", 1)
    val ipp = UniversalIppPrinter.sendDocumentPrintJob(port, path, host, direct, null, 1, "example-ipp", "application/pdf", DuplexMode.NONE)
    println("IPP job: $ipp")

    val code = QrCodeCodec.formatPairingCodeDisplay("EX" + (100000 + ZalleVexCloudRelay.secureRandom.nextInt(900000)))
    val gateway = ZalleVexCloudRelay.startGatewayHost(this, null, code, host, port, path) { println("gateway: $it") }
    val context = ContextWrapper(null)
    var occupied = emptySet<String>() to 0
    for (i in 1..20) {
        occupied = ZalleVexCloudRelay.queryOccupiedCodesViaMqtt(listOf(QrCodeCodec.normalizePairingCode(code), "FREE0000"), context)
        if (occupied.first.isNotEmpty()) break
        delay(250)
    }
    println("occupied codes: ${occupied.first} (brokers checked: ${occupied.second})")

    val remote = textPdf("Printed through the remote relay", 8)
    val result = ZalleVexCloudRelay.sendRemotePrintJobStreamed(
        code, 1, remote.size, { println("phone: $it") }, "example-remote", PrinterTransport.IPP, DuplexMode.NONE,
    ) { index, buffer -> readChunk(remote, index, buffer) }
    println("remote job: $result")

    ZalleVexCloudRelay.stopGatewayHost()
    gateway.join()
}

/** Copies chunk number index of data into buffer and returns its length. */
fun readChunk(data: ByteArray, index: Int, buffer: ByteArray): Int {
    val offset = index * buffer.size
    val length = minOf(buffer.size, data.size - offset).coerceAtLeast(0)
    data.copyInto(buffer, 0, offset, offset + length)
    return length
}

/** A plain PDF of the given number of pages, each with a heading and forty numbered lines. */
fun textPdf(title: String, pages: Int): ByteArray {
    val objects = mutableListOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${(0 until pages).joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count $pages >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    for (p in 1..pages) {
        val text = StringBuilder("BT /F1 20 Tf 56 790 Td ($title, page $p of $pages) Tj /F1 11 Tf 0 -30 Td")
        for (line in 1..40) text.append(" (Line $line of page $p: the quick brown fox jumps over the lazy dog.) Tj 0 -17 Td")
        text.append(" ET")
        objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * (p - 1)} 0 R >>"
        objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
    }
    val out = ByteArrayOutputStream()
    out.write("%PDF-1.4\n".toByteArray())
    val offsets = objects.mapIndexed { i, body ->
        out.size().also { out.write("${i + 1} 0 obj\n$body\nendobj\n".toByteArray()) }
    }
    val xref = out.size()
    out.write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n".toByteArray())
    offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
    out.write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
    return out.toByteArray()
}
