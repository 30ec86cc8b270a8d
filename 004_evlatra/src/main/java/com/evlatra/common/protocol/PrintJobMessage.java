/*
 * Describes one job to print: the target printer, the file location, name and MIME type, and the
 * validated options.
 */
package com.evlatra.common.protocol;

import com.evlatra.common.model.PrintOptions;

public record PrintJobMessage(
        String jobId,
        String printerExternalKey,
        String printerName,
        String fileUrl,
        String fileName,
        String mimeType,
        PrintOptions options
) {
}
