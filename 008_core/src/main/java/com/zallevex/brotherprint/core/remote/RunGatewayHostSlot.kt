/*
 * Runs the gateway loop for one broker slot by passing its arguments straight to
 * ZalleVexCloudRelay.runSingleBrokerGatewayLoop.
 */
package com.zallevex.brotherprint.core.remote

import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.BrokerEndpoint
import com.zallevex.brotherprint.core.remote.ZalleVexCloudRelay.IncomingPrintJob
import java.util.concurrent.ConcurrentHashMap

/** Runs the gateway loop for one broker; the broker at index 0 is the primary one. */
internal suspend fun ZalleVexCloudRelay.runGatewayHostSlot(
    sessionId: Long,
    broker: BrokerEndpoint,
    idx: Int,
    cleanCode: String,
    activeJobs: ConcurrentHashMap<String, IncomingPrintJob>
) {
    // Every slot receives the same activeJobs map instance, so jobs from all brokers are tracked
    // in one place.
    ZalleVexCloudRelay.runSingleBrokerGatewayLoop(
        sessionId = sessionId,
        broker = broker,
        isPrimary = idx == 0,
        cleanCode = cleanCode,
        activeJobs = activeJobs
    )
}
