/*
 * The remote print relay: a phone far from home sends a job over MQTT to a gateway at home, which
 * prints it on a printer of its own network. Both sides meet on a pairing code's topics:
 * <code>/cmd carries the phone's commands, <code>/ack the gateway's acks and job statuses, and
 * <code>/status the gateway's retained online status. The sending, gateway and code-query loops
 * live in the files beside this one; this object holds the client, topics and shared state.
 */
package com.zallevex.brotherprint.core.remote

import android.content.Context
import com.zallevex.brotherprint.core.printer.BrotherGdiProtocolEncoder
import com.zallevex.brotherprint.core.printer.UniversalIppPrinter
import com.zallevex.brotherprint.core.printer.sendDocumentPrintJobFile
import java.io.File
import java.net.URI
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

object ZalleVexCloudRelay {
    /** One broker; a wsPath means MQTT over WebSocket on that path. */
    data class BrokerEndpoint(val host: String, val port: Int, val useTls: Boolean, val wsPath: String?)

    /** A job the gateway is reassembling: chunks are appended in seq order to spoolFile. */
    class IncomingPrintJob(
        val jobId: String,
        val docTitle: String,
        val duplexMode: BrotherGdiProtocolEncoder.DuplexMode,
        val copies: Int,
        val totalChunks: Int,
        val spoolFile: File,
    ) {
        @Volatile var nextSeq = 0
        @Volatile var lastActivityMs = System.currentTimeMillis()
    }

    /** A small blocking MQTT 3.1.1 client over the Paho client: QoS 1, received messages queued for polling. */
    class MiniMqttClient private constructor(private val client: MqttAsyncClient, private val timeoutMs: Long) {
        class Message(val topic: String, val payload: ByteArray)

        private val inbox = LinkedBlockingQueue<Message>()

        val isConnected: Boolean get() = client.isConnected

        fun subscribeAndWait(topic: String, timeoutMs: Long) = subscribeBatchAndWait(listOf(topic), timeoutMs)

        fun subscribeBatchAndWait(topics: List<String>, timeoutMs: Long) {
            client.subscribe(topics.toTypedArray(), IntArray(topics.size) { 1 }).waitForCompletion(timeoutMs)
        }

        /** The next received message, or null when none comes within timeoutMs. */
        fun pollMessage(timeoutMs: Long): Message? = inbox.poll(timeoutMs, TimeUnit.MILLISECONDS)

        fun publish(topic: String, payload: ByteArray, retained: Boolean) {
            client.publish(topic, payload, 1, retained).waitForCompletion(timeoutMs)
        }

        fun sendPing() {
            client.checkPing(null, null)
        }

        fun close() {
            try {
                if (client.isConnected) client.disconnect(0).waitForCompletion(timeoutMs)
            } finally {
                client.close(true)
            }
        }

        companion object {
            fun connect(host: String, port: Int, clientId: String, timeoutMs: Int, useTls: Boolean, wsPath: String?): MiniMqttClient {
                val scheme = if (wsPath != null) (if (useTls) "wss" else "ws") else (if (useTls) "ssl" else "tcp")
                val uri = "$scheme://$host:$port" + (wsPath?.let { if (it.startsWith("/")) it else "/$it" } ?: "")
                val paho = MqttAsyncClient(uri, clientId, MemoryPersistence())
                val mini = MiniMqttClient(paho, timeoutMs.toLong())
                paho.setCallback(object : MqttCallback {
                    override fun connectionLost(cause: Throwable?) {}
                    override fun messageArrived(topic: String, message: MqttMessage) {
                        mini.inbox.offer(Message(topic, message.payload))
                    }
                    override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                })
                val options = MqttConnectOptions().apply {
                    isCleanSession = true
                    connectionTimeout = (timeoutMs + 999) / 1000
                    keepAliveInterval = 30
                    mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
                }
                try {
                    paho.connect(options).waitForCompletion(timeoutMs.toLong())
                } catch (e: Exception) {
                    runCatching { paho.close(true) }
                    throw e
                }
                return mini
            }
        }
    }

    /** Set to stop the job that sendRemotePrintJobStreamed is sending. */
    @Volatile var cancelRemoteJobFlag = false

    /** The last broker over which a gateway acknowledged a whole job. */
    @Volatile var lastVerifiedBrokerHost: String? = null

    val secureRandom = SecureRandom()

    private const val TOPIC_ROOT = "lsprint/relay"

    /**
     * The brokers to use, in order, from the setting relay.brokers (a system property) or
     * RELAY_BROKERS (an environment variable): comma-separated URIs such as tcp://host:1883,
     * ssl://host:8883, ws://host:8080/mqtt or wss://host:8084/mqtt. Unset, it is the broker on
     * this machine. The context is kept for callers on Android; the list needs none of it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getActiveBrokers(context: Context? = null): List<BrokerEndpoint> {
        val setting = System.getProperty("relay.brokers") ?: System.getenv("RELAY_BROKERS") ?: "tcp://127.0.0.1:1883"
        return setting.split(',').map { it.trim() }.filter { it.isNotEmpty() }.mapNotNull { entry ->
            val uri = runCatching { URI(entry) }.getOrNull() ?: return@mapNotNull null
            val scheme = uri.scheme?.lowercase() ?: return@mapNotNull null
            val useTls = scheme == "ssl" || scheme == "wss"
            val isWs = scheme == "ws" || scheme == "wss"
            val port = if (uri.port > 0) uri.port else if (useTls) (if (isWs) 443 else 8883) else (if (isWs) 80 else 1883)
            BrokerEndpoint(uri.host ?: return@mapNotNull null, port, useTls, if (isWs) uri.rawPath?.ifEmpty { "/mqtt" } ?: "/mqtt" else null)
        }
    }

    fun localizedBrokerLabel(broker: BrokerEndpoint): String =
        t("中继节点 ${broker.host}:${broker.port}", "relay ${broker.host}:${broker.port}")

    fun cmdTopic(code: String) = "$TOPIC_ROOT/$code/cmd"

    fun ackTopic(code: String) = "$TOPIC_ROOT/$code/ack"

    fun statusTopic(code: String) = "$TOPIC_ROOT/$code/status"

    /** The code of a status topic, or null for any other topic. */
    fun extractCodeFromStatusTopic(topic: String): String? =
        topic.takeIf { it.startsWith("$TOPIC_ROOT/") && it.endsWith("/status") }
            ?.removePrefix("$TOPIC_ROOT/")?.removeSuffix("/status")?.takeIf { it.isNotEmpty() && '/' !in it }

    /** The Chinese text in a Chinese locale, else the English one. */
    fun t(zh: String, en: String): String = if (Locale.getDefault().language.equals("zh", ignoreCase = true)) zh else en

    fun buildJsonMap(values: Map<String, String>): String = JSONObject(values).toString()

    /** The fields of a JSON object; text that isn't one gives an empty map. */
    fun parseJsonMap(text: String): Map<String, Any?> =
        runCatching { JSONObject(text).let { o -> o.keySet().associateWith { o.opt(it) } } }.getOrDefault(emptyMap())

    // The gateway's state. A session runs while it is current: starting or stopping moves the
    // sequence on, which retires the loops of the previous session.
    val gatewaySessionSeq = AtomicLong()
    @Volatile private var gatewayRunning = false
    @Volatile private var gatewayPrinter: Triple<String, Int, String?>? = null
    @Volatile private var gatewayLogListener: ((String) -> Unit)? = null

    /** The gateway's document format: the printer recognises the document by its content. */
    private const val GATEWAY_DOCUMENT_FORMAT = "application/octet-stream"
    private const val STALE_JOB_MS = 120_000L

    fun isGatewayRunning() = gatewayRunning

    /**
     * Starts the gateway for pairingCode: one loop per active broker, the first being the primary,
     * sharing one job map. Finished jobs are printed over IPP on printerIp:printerPort/printerPath.
     */
    fun startGatewayHost(
        scope: CoroutineScope,
        context: Context?,
        pairingCode: String,
        printerIp: String,
        printerPort: Int,
        printerPath: String?,
        onLog: (String) -> Unit,
    ): Job {
        val sessionId = gatewaySessionSeq.incrementAndGet()
        val cleanCode = QrCodeCodec.normalizePairingCode(pairingCode)
        gatewayPrinter = Triple(printerIp, printerPort, printerPath)
        gatewayLogListener = onLog
        gatewayRunning = true
        val activeJobs = ConcurrentHashMap<String, IncomingPrintJob>()
        return scope.launch(Dispatchers.IO) {
            getActiveBrokers(context).forEachIndexed { idx, broker ->
                launch { runGatewayHostSlot(sessionId, broker, idx, cleanCode, activeJobs) }
            }
        }
    }

    /** Ends the current gateway session; its loops stop within a poll and clear their status. */
    fun stopGatewayHost() {
        gatewayRunning = false
        gatewaySessionSeq.incrementAndGet()
    }

    /** Runs one broker's loop, then clears the retained status there so the code reads free again. */
    suspend fun runSingleBrokerGatewayLoop(
        sessionId: Long,
        broker: BrokerEndpoint,
        isPrimary: Boolean,
        cleanCode: String,
        activeJobs: ConcurrentHashMap<String, IncomingPrintJob>,
    ) {
        try {
            coroutineScope { runSingleBrokerGatewayLoopBody(sessionId, broker, cleanCode, isPrimary, activeJobs) }
        } finally {
            withContext(NonCancellable) {
                runCatching {
                    val client = MiniMqttClient.connect(broker.host, broker.port, "ls-gw-$cleanCode-off", 2000, broker.useTls, broker.wsPath)
                    try { publishGatewayStatus(client, cleanCode, false) } finally { client.close() }
                }
            }
        }
    }

    /** Online: a retained JSON status. Offline: an empty retained message, which clears it. */
    fun publishGatewayStatus(client: MiniMqttClient, cleanCode: String, online: Boolean) {
        val payload = if (online) {
            buildJsonMap(mapOf("state" to "ONLINE", "ts" to System.currentTimeMillis().toString())).toByteArray()
        } else {
            ByteArray(0)
        }
        client.publish(statusTopic(cleanCode), payload, true)
    }

    /** Drops jobs that got nothing for two minutes, and their spool files. */
    fun pruneStaleGatewayJobs(activeJobs: ConcurrentHashMap<String, IncomingPrintJob>) {
        val now = System.currentTimeMillis()
        activeJobs.values.filter { now - it.lastActivityMs > STALE_JOB_MS }.forEach { job ->
            activeJobs.remove(job.jobId)
            job.spoolFile.delete()
        }
    }

    fun emitGatewayLog(message: String) {
        gatewayLogListener?.invoke(message)
    }

    /**
     * Answers one command from the phone. JOB_START or a first JOB_CHUNK opens the job; each chunk
     * in order is appended and acknowledged, and a resent one already stored is acknowledged again.
     * JOB_EOF prints the whole job and reports its JOB_STATUS; JOB_CANCEL drops it.
     */
    suspend fun handleGatewayCommand(
        client: MiniMqttClient,
        cleanCode: String,
        payload: String,
        activeJobs: ConcurrentHashMap<String, IncomingPrintJob>,
    ) {
        val command = parseJsonMap(payload)
        val jobId = command["jobId"] as? String ?: return
        fun reply(values: Map<String, String>) =
            client.publish(ackTopic(cleanCode), buildJsonMap(mapOf("jobId" to jobId) + values).toByteArray(), false)
        fun status(state: String, message: String) = reply(mapOf("type" to "JOB_STATUS", "state" to state, "message" to message))
        when (command["type"]) {
            "JOB_START", "JOB_CHUNK" -> {
                val job = activeJobs.getOrPut(jobId) {
                    IncomingPrintJob(
                        jobId,
                        command["docTitle"] as? String ?: jobId,
                        runCatching { BrotherGdiProtocolEncoder.DuplexMode.valueOf(command["duplex"] as String) }
                            .getOrDefault(BrotherGdiProtocolEncoder.DuplexMode.NONE),
                        (command["copies"] as? String)?.toIntOrNull() ?: 1,
                        (command["totalChunks"] as? String)?.toIntOrNull() ?: 1,
                        File.createTempFile("gateway-job-", ".bin").apply { deleteOnExit() },
                    )
                }
                job.lastActivityMs = System.currentTimeMillis()
                if (command["type"] != "JOB_CHUNK") return
                val seq = (command["seq"] as? String)?.toIntOrNull() ?: return
                if (seq == job.nextSeq) {
                    job.spoolFile.appendBytes(Base64.getDecoder().decode(command["b64"] as? String ?: ""))
                    job.nextSeq = seq + 1
                }
                if (seq < job.nextSeq) reply(mapOf("type" to "CHUNK_ACK", "seq" to seq.toString()))
            }
            "JOB_EOF" -> {
                val job = activeJobs[jobId] ?: return
                try {
                    if (job.nextSeq < job.totalChunks) {
                        status("ERROR", t("打印数据不完整", "Print data incomplete (${job.nextSeq}/${job.totalChunks})"))
                        return
                    }
                    val (ip, port, path) = gatewayPrinter ?: return status("ERROR", t("网关未设置打印机", "No printer set on the gateway"))
                    status("PRINTING", t("正在打印 ${job.docTitle}", "Printing ${job.docTitle}"))
                    emitGatewayLog(t("🖨️ 收到远程任务 ${job.docTitle}", "🖨️ Remote job ${job.docTitle} received"))
                    val result = try {
                        UniversalIppPrinter.sendDocumentPrintJobFile(
                            port, path, ip, job.spoolFile, { !isGatewayRunning() }, job.copies, job.docTitle,
                            GATEWAY_DOCUMENT_FORMAT, job.duplexMode,
                        )
                    } catch (ce: CancellationException) {
                        runCatching { status("CANCELLED", ce.message ?: "") }
                        throw ce
                    }
                    status(if (result.success) "SUCCESS" else "ERROR", result.message)
                    emitGatewayLog(result.message)
                } finally {
                    activeJobs.remove(jobId)
                    job.spoolFile.delete()
                }
            }
            "JOB_CANCEL" -> {
                val job = activeJobs.remove(jobId) ?: return
                job.spoolFile.delete()
                status("CANCELLED", t("已停止远程打印任务", "Remote print job cancelled"))
            }
        }
    }
}
