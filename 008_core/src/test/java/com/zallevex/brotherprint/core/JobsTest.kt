/*
 * Runs end-to-end tests against the printer and broker on this machine: a direct IPP job, a remote
 * job sent in chunks over MQTT through a gateway, the gateway's chunk acks driven by a hand-built
 * phone client, and the occupied-code query. Each test takes a fresh pairing code. Tests that
 * start a gateway wait for its retained online status and stop it again in the end, so no session
 * outlives its test.
 */
package com.zallevex.brotherprint.core

import com.zallevex.brotherprint.core.example.readChunk
import com.zallevex.brotherprint.core.example.textPdf
import com.zallevex.brotherprint.core.printer.BrotherGdiProtocolEncoder.DuplexMode
import com.zallevex.brotherprint.core.printer.PrinterDiscoveryManager.PrinterTransport
import com.zallevex.brotherprint.core.printer.UniversalIppPrinter
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.MiniMqttClient
import com.zallevex.brotherprint.core.remote.queryOccupiedCodesViaMqtt
import com.zallevex.brotherprint.core.remote.sendRemotePrintJobStreamed
import android.content.ContextWrapper
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** One test a job, against the printer (CUPS) and broker (mosquitto) on this machine. */
class JobsTest {
    /**
     * Each default points at a CUPS queue on this machine, and each can be overridden by the
     * system property of the same name.
     */
    private val host = System.getProperty("printer.host", "127.0.0.1")
    private val port = System.getProperty("printer.port", "631").toInt()
    private val path = System.getProperty("printer.path", "/printers/PDF")
    /**
     * A context with no base, only passed to the code query.
     */
    private val context = ContextWrapper(null)

    /** Waits up to 20 s for cups-pdf to write the job titled title into ~/PDF. */
    private fun assertPrinted(title: String) {
        val dir = java.io.File(System.getProperty("user.home"), "PDF")
        val deadline = System.currentTimeMillis() + 20_000
        // listFiles gives null while ~/PDF doesn't exist, and isNullOrEmpty treats that as not yet
        // printed, so a missing directory fails only at the deadline.
        while (dir.listFiles { f -> f.name.startsWith(title) }.isNullOrEmpty()) {
            assertTrue(System.currentTimeMillis() < deadline, "no PDF for $title in $dir")
            Thread.sleep(200)
        }
    }

    /**
     * A T and seven digits, from T1000000 to T9999999, is already in normal form, so the raw phone
     * client in job3 builds the same topics as the gateway. A fresh code per test keeps the
     * retained statuses of different tests apart.
     */
    private fun newCode() = "T" + (1000000 + ZalleVexCloudRelay.secureRandom.nextInt(9000000))

    /** Starts a gateway and waits until its online status can be read back. */
    private suspend fun CoroutineScope.startGateway(code: String, log: MutableList<String>): Job {
        val job = ZalleVexCloudRelay.startGatewayHost(this, null, code, host, port, path) { log += it }
        // Up to 40 tries 250 ms apart, about 10 s. The job is returned even if the gateway is
        // never seen online, so a later assertion fails instead.
        repeat(40) {
            if (ZalleVexCloudRelay.queryOccupiedCodesViaMqtt(listOf(code), context).first.isNotEmpty()) return job
            delay(250)
        }
        return job
    }

    private suspend fun stopGateway(job: Job) {
        // The stop moves the session on, and join waits for the broker loops launched under the
        // job; job4 relies on this to find the code free afterwards.
        ZalleVexCloudRelay.stopGatewayHost()
        job.join()
    }

    @Test
    fun job1PrintsDocumentOverIpp() = runBlocking {
        val title = "ipp-" + newCode()
        val response = UniversalIppPrinter.sendDocumentPrintJob(
            port, path, host, textPdf("IPP test", 1), null, 1, title, "application/pdf", DuplexMode.NONE,
        )
        assertTrue(response.success, response.message)
        // Zero is IPP's successful-ok status.
        assertEquals(0, response.statusCode)
        assertPrinted(title)
    }

    @Test
    fun job2SendsRemoteJobInChunksToGatewayThatPrintsIt() = runBlocking {
        val code = newCode()
        val gatewayLog = mutableListOf<String>()
        val gateway = startGateway(code, gatewayLog)
        val pdf = textPdf("Remote test", 8)
        val progress = mutableListOf<String>()
        val title = "remote-$code"
        try {
            val result = ZalleVexCloudRelay.sendRemotePrintJobStreamed(
                code, 1, pdf.size, { progress += it }, title, PrinterTransport.IPP, DuplexMode.NONE,
            ) { index, buffer -> readChunk(pdf, index, buffer) }
            assertTrue(result.isSuccess, result.exceptionOrNull()?.message)
            // These are the English texts of t(), so the assertions expect a locale other than
            // Chinese. 3/3 is the chunk count this document is expected to make, and the Printing
            // text reaches the phone from the gateway's PRINTING status.
            assertTrue(result.getOrThrow().contains("IPP wireless print sent"), result.getOrThrow())
            assertTrue(progress.any { "100% (3/3)" in it }, progress.toString())
            assertTrue(progress.any { "Printing $title" in it }, progress.toString())
            assertPrinted(title)
        } finally {
            stopGateway(gateway)
        }
    }

    @Test
    fun job3GatewayAcksChunksInOrderOnlyAndReportsIncompleteJob() = runBlocking {
        val code = newCode()
        val gateway = startGateway(code, mutableListOf())
        val broker = ZalleVexCloudRelay.getActiveBrokers().first()
        val phone = MiniMqttClient.connect(broker.host, broker.port, "test-phone-$code", 3000, broker.useTls, broker.wsPath)
        try {
            // Subscribed before any command is sent, since acks aren't retained and would
            // otherwise be missed.
            phone.subscribeAndWait(ZalleVexCloudRelay.ackTopic(code), 2000)
            fun send(vararg pairs: Pair<String, String>) =
                phone.publish(ZalleVexCloudRelay.cmdTopic(code), ZalleVexCloudRelay.buildJsonMap(mapOf("jobId" to "j1", *pairs)).toByteArray(), false)
            val b64 = Base64.getEncoder().encodeToString("abc".toByteArray())
            send("type" to "JOB_START", "totalChunks" to "3", "copies" to "1")
            // Chunk 0, the same chunk resent (its ack lost), then chunk 2 with chunk 1 missing.
            send("type" to "JOB_CHUNK", "seq" to "0", "b64" to b64)
            // Traced: seq 0 matches nextSeq 0, so it is stored and acked, and nextSeq becomes 1.
            // The resend has 0 < 1, so it is acked again but not stored. Seq 2 is neither 1 nor
            // below it, so it is dropped without an ack. JOB_EOF then finds 1 < 3 and reports
            // ERROR.
            send("type" to "JOB_CHUNK", "seq" to "0", "b64" to b64)
            send("type" to "JOB_CHUNK", "seq" to "2", "b64" to b64)
            send("type" to "JOB_EOF")
            val replies = mutableListOf<Map<String, Any?>>()
            while (replies.none { it["type"] == "JOB_STATUS" }) {
                val msg = phone.pollMessage(5000) ?: break
                replies += ZalleVexCloudRelay.parseJsonMap(msg.payload.toString(Charsets.UTF_8))
            }
            assertEquals(listOf("0", "0"), replies.filter { it["type"] == "CHUNK_ACK" }.map { it["seq"] })
            assertEquals("ERROR", replies.last()["state"], replies.toString())
        } finally {
            phone.close()
            stopGateway(gateway)
        }
    }

    @Test
    fun job4ReportsCodesTakenOnlyWhileTheirGatewayRuns() = runBlocking {
        val code = newCode()
        val free = newCode()
        val gateway = startGateway(code, mutableListOf())
        val whileRunning = ZalleVexCloudRelay.queryOccupiedCodesViaMqtt(listOf(code, free), context)
        stopGateway(gateway)
        val afterStop = ZalleVexCloudRelay.queryOccupiedCodesViaMqtt(listOf(code, free), context)
        assertEquals(setOf(code) to 1, whileRunning)
        assertEquals(emptySet<String>() to 1, afterStop)
    }
}
