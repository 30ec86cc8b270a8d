/*
 * Streams a print job to a home gateway over MQTT, trying each active broker in turn until one
 * finishes the exchange. On each broker it connects and subscribes to the ack topic. It then
 * publishes JOB_START and sends the data chunk by chunk, each resent until acknowledged. Finally
 * it publishes JOB_EOF and waits for a JOB_STATUS report. The shared cancelRemoteJobFlag and the
 * coroutine's active state are checked at every stage, and lastVerifiedBrokerHost is set once a
 * broker has acknowledged every chunk.
 */
package com.zallevex.brotherprint.core.remote

import com.zallevex.brotherprint.core.printer.BrotherGdiProtocolEncoder
import com.zallevex.brotherprint.core.printer.PrinterDiscoveryManager
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.MiniMqttClient
import com.zallevex.brotherprint.core.util.SafeBase64
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

/**
 * readChunk receives the chunk index and the shared buffer and returns how many bytes it wrote.
 * Only that many bytes are sent, so stale bytes left over from an earlier chunk never go out.
 */
internal suspend fun ZalleVexCloudRelay.sendRemotePrintJobStreamed(
        pairingCode: String,
        copies: Int,
        totalBytes: Int,
        onProgress: (String) -> Unit,
        docTitle: String,
        targetTransport: PrinterDiscoveryManager.PrinterTransport,
        duplexMode: BrotherGdiProtocolEncoder.DuplexMode,
        readChunk: (chunkIndex: Int, buffer: ByteArray) -> Int
    ): Result<String> {
        // Cleared first so that a cancel request left over from an earlier job does not abort this
        // one.
        cancelRemoteJobFlag = false
        val normalizedCode = QrCodeCodec.normalizePairingCode(pairingCode)
        // Copies are clamped, so 0 becomes 1 and 150 becomes 99.
        val safeCopies = copies.coerceIn(1, 99)
        val chunkSize = 10 * 1024
        // Ceiling division: 25000 bytes gives (25000 + 10239) / 10240 = 3 chunks. Zero bytes gives
        // 0, which is raised to 1, so at least one chunk is always sent.
        val totalChunks = ((totalBytes + chunkSize - 1) / chunkSize).coerceAtLeast(1)
        // The same jobId is used on every broker tried, and the gateway's acks and status replies
        // are matched against it.
        val jobId = UUID.randomUUID().toString().take(8)
        val buffer = ByteArray(chunkSize)
        // Returned if every broker fails; each failing broker overwrites it with its own reason.
        var lastError = t("无法连接远程云桥节点", "Unable to connect to remote relay node")

        // Brokers are tried in order; the first one that completes the exchange, or any
        // cancellation, returns from the function.
        for (broker in getActiveBrokers()) {
            if (cancelRemoteJobFlag || !currentCoroutineContext().isActive) {
                return Result.failure(kotlinx.coroutines.CancellationException(t("已手动停止远程打印任务", "Remote print job cancelled")))
            }
            // Declared outside the try so the finally block can close a connection even when a
            // later step throws.
            var client: MiniMqttClient? = null
            try {
                val brokerLabel = localizedBrokerLabel(broker)
                onProgress(t("正在连接 $brokerLabel...", "Connecting to $brokerLabel..."))
                // The client id combines the pairing code with a random suffix from 10000 to
                // 99998.
                val clientId = "ls-job-$normalizedCode-${Random.nextInt(10000, 99999)}"
                val mqttClient = MiniMqttClient.connect(
                    broker.host,
                    broker.port,
                    clientId,
                    3500,
                    broker.useTls,
                    broker.wsPath
                )
                client = mqttClient
                // The ack topic is subscribed before anything is published, so replies to
                // JOB_START and the first chunk can be received.
                mqttClient.subscribeAndWait(ackTopic(normalizedCode), 600L)

                val startMsg = buildJsonMap(mapOf(
                    "type" to "JOB_START",
                    "jobId" to jobId,
                    "docTitle" to docTitle,
                    "transport" to targetTransport.name,
                    "duplex" to duplexMode.name,
                    "copies" to safeCopies.toString(),
                    "totalBytes" to totalBytes.toString(),
                    "totalChunks" to totalChunks.toString()
                ))
                mqttClient.publish(cmdTopic(normalizedCode), startMsg.toByteArray(), false)

                var success = true
                // Chunks go out strictly in order, and the next one is read only after the
                // previous one is acknowledged.
                for (i in 0 until totalChunks) {
                    if (cancelRemoteJobFlag || !currentCoroutineContext().isActive) {
                        val cancelMsg = buildJsonMap(mapOf("type" to "JOB_CANCEL", "jobId" to jobId))
                        try { mqttClient.publish(cmdTopic(normalizedCode), cancelMsg.toByteArray(), false) } catch (ignored: Throwable) {}
                        return Result.failure(kotlinx.coroutines.CancellationException(t("已手动停止远程打印任务", "Remote print job cancelled")))
                    }
                    val read = readChunk(i, buffer)
                    val b64 = SafeBase64.encode(buffer, 0, read)
                    // Every chunk repeats the job metadata alongside its seq number and Base64
                    // payload.
                    val chunkMsg = buildJsonMap(mapOf(
                        "type" to "JOB_CHUNK",
                        "jobId" to jobId,
                        "docTitle" to docTitle,
                        "transport" to targetTransport.name,
                        "duplex" to duplexMode.name,
                        "copies" to safeCopies.toString(),
                        "totalChunks" to totalChunks.toString(),
                        "seq" to i.toString(),
                        "b64" to b64
                    ))

                    // Integer percentage after this chunk: with 3 chunks, index 0 gives 33 and
                    // index 2 gives 100.
                    val progressPercent = ((i + 1) * 100) / totalChunks
                    onProgress(t("☁️ 正在远程传输打印数据: $progressPercent% (${i + 1}/$totalChunks)...", "☁️ Uploading remote print data: $progressPercent% (${i + 1}/$totalChunks)..."))

                    var isAcked = false
                    // Each chunk is published up to three times. Every attempt waits up to 2600 ms
                    // for a matching ack, polling in 300 ms slices, so a silent gateway costs
                    // about 7.8 s before this broker is abandoned.
                    for (attempt in 1..3) {
                        if (cancelRemoteJobFlag || !currentCoroutineContext().isActive) {
                            break
                        }
                        mqttClient.publish(cmdTopic(normalizedCode), chunkMsg.toByteArray(), false)
                        val waitLimit = System.currentTimeMillis() + 2600
                        while (System.currentTimeMillis() < waitLimit) {
                            if (cancelRemoteJobFlag || !currentCoroutineContext().isActive) break
                            val incoming = mqttClient.pollMessage(300)
                            // Messages on other topics, and acks whose type, jobId or seq
                            // (compared as a string) don't match, are consumed and dropped.
                            if (incoming != null && incoming.topic == ackTopic(normalizedCode)) {
                                val acknowledgement = parseJsonMap(incoming.payload.toString(Charsets.UTF_8))
                                if (acknowledgement["type"] == "CHUNK_ACK" && acknowledgement["jobId"] == jobId && acknowledgement["seq"] == i.toString()) {
                                    isAcked = true
                                    break
                                }
                            }
                        }
                        if (isAcked) break
                    }

                    // Cancellation inside the retry loop only breaks out of it; this check sends
                    // JOB_CANCEL and returns the cancellation failure.
                    if (cancelRemoteJobFlag || !currentCoroutineContext().isActive) {
                        val cancelMsg = buildJsonMap(mapOf("type" to "JOB_CANCEL", "jobId" to jobId))
                        try { mqttClient.publish(cmdTopic(normalizedCode), cancelMsg.toByteArray(), false) } catch (ignored: Throwable) {}
                        return Result.failure(kotlinx.coroutines.CancellationException(t("已手动停止远程打印任务", "Remote print job cancelled")))
                    }

                    if (!isAcked) {
                        success = false
                        break
                    }
                }

                // If a chunk went unacknowledged, a "gateway did not respond" message is recorded
                // and the next broker is tried. The finally block closes this client first, and
                // the upload restarts from chunk 0.
                if (!success) {
                    val formatCode = QrCodeCodec.formatPairingCodeDisplay(normalizedCode)
                    lastError = t(
                        "家中网关 (配对码 $formatCode) 未响应。\n请确认：\n1. 家里必须有一台连着 Wi-Fi 的手机或电脑开启了『家中远程打印网关』（不能只用同一部关了 Wi-Fi 的 5G 手机自己连自己）；\n2. 网关页面保持开启状态。",
                        "Home Gateway (Code $formatCode) did not respond.\nPlease check:\n1. A device on your home Wi-Fi is running [Home Gateway];\n2. Keep the gateway screen open while printing."
                    )
                    continue
                }

                // 所有分片均已确认，记住这个可用的节点
                lastVerifiedBrokerHost = broker.host

                // JOB_EOF tells the gateway that no more chunks will follow.
                val eofMsg = buildJsonMap(mapOf("type" to "JOB_EOF", "jobId" to jobId))
                mqttClient.publish(cmdTopic(normalizedCode), eofMsg.toByteArray(), false)
                onProgress(t("🖨️ 家中网关已收齐数据，正在驱动打印机输出...", "🖨️ Home Gateway received all data; printing..."))

                // Waits up to 30 s for this job's status. PRINTING only updates progress; SUCCESS,
                // ERROR and CANCELLED end the call; any other state is ignored.
                val finalWaitUntil = System.currentTimeMillis() + 30_000
                while (System.currentTimeMillis() < finalWaitUntil) {
                    if (cancelRemoteJobFlag || !currentCoroutineContext().isActive) {
                        val cancelMsg = buildJsonMap(mapOf("type" to "JOB_CANCEL", "jobId" to jobId))
                        try { mqttClient.publish(cmdTopic(normalizedCode), cancelMsg.toByteArray(), false) } catch (ignored: Throwable) {}
                        return Result.failure(kotlinx.coroutines.CancellationException(t("已手动停止远程打印任务", "Remote print job cancelled")))
                    }
                    val msg = mqttClient.pollMessage(500) ?: continue
                    if (msg.topic != ackTopic(normalizedCode)) continue
                    val status = parseJsonMap(msg.payload.toString(Charsets.UTF_8))
                    if (status["type"] != "JOB_STATUS" || status["jobId"] != jobId) continue
                    val state = status["state"] as? String
                    // A missing message becomes empty, so ERROR may carry an empty exception
                    // message, while SUCCESS and CANCELLED fall back to default text.
                    val detail = status["message"] as? String ?: ""
                    when (state) {
                        "SUCCESS" -> return Result.success(detail.ifBlank { t("远程打印成功！", "Remote print complete!") })
                        "ERROR" -> return Result.failure(IllegalStateException(detail))
                        "CANCELLED" -> return Result.failure(kotlinx.coroutines.CancellationException(detail.ifBlank { t("已停止远程打印任务", "Remote print job cancelled") }))
                        "PRINTING" -> onProgress("🖨️ $detail")
                    }
                }

                // Reached when no final status arrives within 30 s. This still counts as success
                // because every chunk was acknowledged.
                return Result.success(t("远程数据已全部送达家中网关并开始打印", "All remote data delivered to Home Gateway; printing started"))
            } catch (e: kotlinx.coroutines.CancellationException) {
                return Result.failure(e)
            } catch (e: Exception) {
                // Any other failure, including a failed connect, is recorded, and the loop moves
                // on to the next broker.
                lastError = e.localizedMessage ?: t("远程打印传输异常", "Remote print transfer error")
            } finally {
                // Close errors are swallowed so they cannot replace the result. This also runs on
                // every return path inside the try.
                try { client?.close() } catch (ignored: Exception) {}
            }
        }

        // Reached when all brokers failed, or when getActiveBrokers returned none, in which case
        // the default connection message is reported.
        return Result.failure(IllegalStateException(lastError))
    }
