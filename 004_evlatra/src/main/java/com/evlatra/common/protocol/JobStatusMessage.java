/*
 * Reports one job's status by its id, with a free-text message.
 */
package com.evlatra.common.protocol;

import com.evlatra.common.model.JobStatus;

public record JobStatusMessage(
        String jobId,
        JobStatus status,
        String message
) {
}
