/*
 * Checks how sendDocumentPrintJob retries or stops, using small printers on loopback. One is an
 * HTTP server whose IPP answer depends on the request and which records each request's path and
 * version; the other is a raw socket server that asks for TLS. The tests expect a refused version
 * to be sent once more as 2.0, status 0x040A to end the job after one request, and an HTTP 426 to
 * mark the host in ippsRequiredHostCache.
 */
package com.zallevex.brotherprint.core.printer

import com.sun.net.httpserver.HttpServer
import com.zallevex.brotherprint.core.printer.BrotherGdiProtocolEncoder.DuplexMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The retry rules of job 1, against a small IPP answerer on an ephemeral port. */
class IppRulesTest {
    /** Serves /printers/q with answer(requestBytes) -> (httpCode, body); records each request's IPP version. */
    private fun <T> withPrinter(answer: (ByteArray) -> Pair<Int, ByteArray>, block: (Int, List<String>) -> T): T {
        // Synchronized because the handler runs on server threads while the test reads the list.
        val seen = java.util.Collections.synchronizedList(mutableListOf<String>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val request = ex.requestBody.readBytes()
            // The first two bytes of an IPP request are its major and minor version, so a 1.1
            // request is recorded as "/printers/q 1.1".
            seen += "${ex.requestURI.path} ${request[0]}.${request[1]}"
            val (code, body) = answer(request)
            ex.responseHeaders.add("Content-Type", "application/ipp")
            // A length of -1 tells the server there is no body.
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
            ex.close()
        }
        server.start()
        try {
            return block(server.address.port, seen)
        } finally {
            server.stop(0)
        }
    }

    private fun ippAnswer(request: ByteArray, status: Int) =
        byteArrayOf(request[0], request[1], (status shr 8).toByte(), status.toByte(), 0, 0, 0, 1, 3)

    private fun send(port: Int) = runBlocking {
        UniversalIppPrinter.sendDocumentPrintJob(port, "/printers/q", "127.0.0.1", ByteArray(100), null, 1, "t", "application/pdf", DuplexMode.NONE)
    }

    @Test
    fun resendsAsIpp20OnlyWhenPrinterRefusesVersion11() = withPrinter({ req ->
        200 to ippAnswer(req, if (req[0].toInt() == 1) 0x0503 else 0x0000)
    }) { port, seen ->
        val response = send(port)
        assertTrue(response.success, response.message)
        // Exactly two requests: the refused 1.1, then the accepted 2.0.
        assertEquals(listOf("/printers/q 1.1", "/printers/q 2.0"), seen)
    }

    @Test
    fun stopsAtOnceOnStatus040AAndCachesHostsThatAskForTls() {
        withPrinter({ req -> 200 to ippAnswer(req, 0x040A) }) { port, seen ->
            val response = send(port)
            assertFalse(response.success)
            assertEquals(0x040A, response.statusCode)
            // Only one request, so this status is not retried at another version.
            assertEquals(listOf("/printers/q 1.1"), seen)
        }
        // A plain answerer that asks for TLS and hangs up on a TLS hello, as a printer without IPPS would.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { server ->
            thread(isDaemon = true) {
                while (true) {
                    // accept throws once use closes the server, and that ends this daemon thread.
                    val socket = runCatching { server.accept() }.getOrNull() ?: break
                    socket.use {
                        val input = it.getInputStream().buffered()
                        val head = StringBuilder()
                        // The header is read byte by byte. End of stream or a 0x16 byte, the first
                        // byte of a TLS record, returns from use and closes the socket.
                        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { b -> b >= 0 && b != 0x16 }?.toChar() ?: return@use)
                        // The body is read in full by its Content-Length before the answer is
                        // sent.
                        val length = Regex("Content-Length: *(\\d+)", RegexOption.IGNORE_CASE).find(head)!!.groupValues[1].toInt()
                        input.readNBytes(length)
                        it.getOutputStream().write("HTTP/1.1 426 Upgrade Required\r\nUpgrade: TLS/1.2, HTTP/1.1\r\nContent-Length: 0\r\n\r\n".toByteArray())
                    }
                }
            }
            val response = send(server.localPort)
            assertFalse(response.success)
            assertEquals(true, UniversalIppPrinter.ippsRequiredHostCache["127.0.0.1:${server.localPort}"])
        }
    }
}
