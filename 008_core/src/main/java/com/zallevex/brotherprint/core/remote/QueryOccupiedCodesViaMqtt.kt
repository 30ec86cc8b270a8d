/*
 * Finds which candidate codes already have a non-empty retained status message on up to two active
 * brokers. It returns those codes together with the number of brokers that were actually reached.
 * For each broker it opens a fresh short-lived client and subscribes to every candidate status
 * topic in one batch. It then drains incoming messages until a short deadline passes or a poll
 * comes back empty.
 */
package com.zallevex.brotherprint.core.remote

import android.content.Context
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.MiniMqttClient
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.extractCodeFromStatusTopic
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.getActiveBrokers
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.secureRandom
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.statusTopic

internal suspend fun ZalleVexCloudRelay.queryOccupiedCodesViaMqtt(
    candidates: List<String>,
    context: Context
): Pair<Set<String>, Int> {
    // Empty input skips all network work and reports zero brokers checked.
    if (candidates.isEmpty()) return emptySet<String>() to 0
    val occupied = linkedSetOf<String>()
    var brokersChecked = 0
    val topics = candidates.map { statusTopic(it) }
    for (broker in getActiveBrokers(context)) {
        // Only brokers whose subscription succeeded are counted, so a failed connection lets a
        // third or later broker be tried.
        if (brokersChecked >= 2) break
        var client: MiniMqttClient? = null
        try {
            client = MiniMqttClient.connect(
                broker.host,
                broker.port,
                "ls-chk-${100000 + secureRandom.nextInt(900000)}",
                1800,
                broker.useTls,
                broker.wsPath
            )
            client.subscribeBatchAndWait(topics, 450L)
            brokersChecked++
            val hardDeadline = System.currentTimeMillis() + 380
            // The drain ends after 380 ms or at the first 140 ms poll with no message, so a broker
            // with nothing retained is left quickly.
            while (System.currentTimeMillis() < hardDeadline) {
                val msg = client.pollMessage(140) ?: break
                val code = extractCodeFromStatusTopic(msg.topic) ?: continue
                // A retained, non-empty status message means the code is in use
                if (msg.payload.isNotEmpty()) {
                    occupied.add(code)
                }
            }
        } catch (e: Exception) {
        } finally {
            // A failure on close is swallowed so the loop still moves on to the next broker.
            runCatching {
                client?.close()
            }
        }
    }
    return occupied to brokersChecked
}
