/*
 * Keeps one broker's gateway connection alive for the current session and reconnects after any
 * failure. Each connection subscribes to the code's command topic and publishes an online status.
 * It then polls for commands and passes each one to handleGatewayCommand with the shared job map.
 * Every 15 seconds it pings, republishes its status and prunes stale jobs. Only the primary slot
 * writes user-facing log lines, so several brokers running together produce one online message.
 */
package com.zallevex.brotherprint.core.remote

import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.BrokerEndpoint
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.IncomingPrintJob
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.MiniMqttClient
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.cmdTopic
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.emitGatewayLog
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.gatewaySessionSeq
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.handleGatewayCommand
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.isGatewayRunning
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.localizedBrokerLabel
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.pruneStaleGatewayJobs
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.publishGatewayStatus
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.t
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlin.random.Random
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.runSingleBrokerGatewayLoopBody(
    sessionId: Long,
    broker: BrokerEndpoint,
    cleanCode: String,
    isPrimary: Boolean,
    activeJobs: ConcurrentHashMap<String, IncomingPrintJob>
) {
            // The loop ends on cancellation, on gateway shutdown, or once gatewaySessionSeq moves
            // past sessionId, so starting a new session retires this loop even without cancelling
            // it.
            while (isActive && isGatewayRunning() && gatewaySessionSeq.get() == sessionId) {
                var client: MiniMqttClient? = null
                try {
                    client = MiniMqttClient.connect(
                        broker.host,
                        broker.port,
                        "ls-gw-$cleanCode-${Random.nextInt(10000, 99999)}",
                        4000,
                        broker.useTls,
                        broker.wsPath
                    )
                    client.subscribeAndWait(cmdTopic(cleanCode), 600L)
                    publishGatewayStatus(client, cleanCode, true)
                    if (isPrimary) {
                        val bLabel = localizedBrokerLabel(broker)
                        emitGatewayLog(
                            t(
                                "🟢 家中远程打印网关已上线 ($bLabel)\n配对码：${QrCodeCodec.formatPairingCodeDisplay(cleanCode)}",
                                "🟢 Home Print Gateway Online ($bLabel)\nPairing Code: ${QrCodeCodec.formatPairingCodeDisplay(cleanCode)}"
                            )
                        )
                    }
                    var lastPingMs = System.currentTimeMillis()
                    // A dropped connection ends this inner loop, so the finally block closes the
                    // client and the outer loop reconnects.
                    while (isActive && isGatewayRunning() && gatewaySessionSeq.get() == sessionId && client.isConnected) {
                        // The 1000 ms poll bounds how late the keepalive check can run, and a null
                        // poll still reaches that check.
                        val msg = client.pollMessage(1000)
                        // Messages on any topic other than this code's command topic are ignored.
                        if (msg != null && msg.topic == cmdTopic(cleanCode)) {
                            val payload = msg.payload.toString(Charsets.UTF_8)
                            handleGatewayCommand(client, cleanCode, payload, activeJobs)
                        }
                        val now = System.currentTimeMillis()
                        // For example, if the last ping was at 0 ms and a poll returns at 15400
                        // ms, the keepalive work runs and lastPingMs becomes 15400.
                        if (now - lastPingMs >= 15000) {
                            client.sendPing()
                            publishGatewayStatus(client, cleanCode, true)
                            pruneStaleGatewayJobs(activeJobs)
                            lastPingMs = now
                        }
                    }
                } catch (ce: CancellationException) {
                    // Cancellation is rethrown rather than treated as a reconnectable error, so
                    // the coroutine stops instead of retrying.
                    throw ce
                } catch (e: Exception) {
                    // The reconnect notice is shown only while this session is still current, so a
                    // deliberate stop does not log it.
                    if (isActive && isGatewayRunning() && gatewaySessionSeq.get() == sessionId) {
                        if (isPrimary) {
                            val bLabel = localizedBrokerLabel(broker)
                            emitGatewayLog(t("🔄 节点 ($bLabel) 重连中，备用节点持续守护...", "🔄 Reconnecting $bLabel (standby relay active)..."))
                        }
                    }
                    // This 2.5 s back-off is cancellable and keeps a failing broker from being
                    // retried in a tight loop.
                    delay(2500L)
                } finally {
                    try { client?.close() } catch (e: Exception) {}
                }
            }
}
