/*
 * Carries the name and size of the file that belongs to one job.
 */
package com.evlatra.common.protocol;

public record FileMetaMessage(
        String jobId,
        String fileName,
        long size
) {
}
