/*
 * Sends one document to an IPP printer, trying each candidate path, each scheme (plain or TLS) and
 * up to two IPP versions in nested loops until an attempt settles the outcome. Each attempt builds
 * a Print-Job header and streams it, followed by the document bytes, over one fixed-length HTTP
 * POST. The IPP status is read from the response body. The shared ippsRequiredHostCache is read to
 * pick the scheme order and written whenever a host proves to need or accept TLS, so later jobs to
 * the same host and port start with TLS. The first success, or a status or timeout that ends all
 * retries, is returned; otherwise the last recorded error is reported.
 */
package com.zallevex.brotherprint.core.printer

import com.zallevex.brotherprint.core.printer.UniversalIppPrinter.IppJobResponse
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

/**
 * Sends a document as an IPP Print-Job request.
 * Paths order: preferred IPP URI path first, then standard candidates.
 * TLS order: cached host → IPPS first; otherwise plain IPP then IPPS fallback on failure.
 */
internal suspend fun runSendDocumentPrintJob(
    port: Int,
    preferredPath: String?,
    ip: String,
    shouldCancel: (() -> Boolean)?,
    copies: Int,
    jobTitle: String,
    documentFormat: String,
    duplexMode: BrotherGdiProtocolEncoder.DuplexMode,
    documentBytes: ByteArray
): IppJobResponse {
    // The effective port and cleaned path come from the resolver, and both feed the cache key and
    // the request URLs below.
    val (effectivePort, cleanPreferredPath) = UniversalIppPrinter.resolveEffectivePortAndPath(port, preferredPath)
    val normalizedPreferredPath = cleanPreferredPath
        ?.takeIf { it.isNotBlank() }
        ?.let { UniversalIppPrinter.normalizeIppPath(it) }
    // A preferred path is moved to the front without being duplicated. If it already appears in
    // CANDIDATE_IPP_PATHS it is filtered out of the rest, so each path is tried at most once.
    val pathCandidates = if (normalizedPreferredPath == null) {
        UniversalIppPrinter.CANDIDATE_IPP_PATHS
    } else {
        listOf(normalizedPreferredPath) + UniversalIppPrinter.CANDIDATE_IPP_PATHS.filter { it != normalizedPreferredPath }
    }
    // The key is the trimmed host joined to the effective port, so the TLS preference is
    // remembered per host-and-port pair, not per host.
    val schemeCacheKey = "${ip.trim()}:$effectivePort"
    // true in this list means TLS. A host cached as needing TLS tries TLS first but still falls
    // back to plain.
    val schemeCandidates = if (UniversalIppPrinter.ippsRequiredHostCache[schemeCacheKey] == true) {
        listOf(true, false)
    } else {
        listOf(false, true)
    }
    val isZh = java.util.Locale.getDefault().language.equals("zh", ignoreCase = true)
    // This default survives only when no attempt records a more specific error.
    var lastError: String = if (isZh) "未响应 IPP $effectivePort 端口" else "No response on IPP port $effectivePort"
    // -1 means no IPP status was ever parsed from a response.
    var lastIppStatusCode = -1
    for (path in pathCandidates) {
        for (useTls in schemeCandidates) {
            var shouldTryAlternateScheme = false
            var triedTlsHttpExchange = false
            var abortAfterUploadTimeout = false
            // IPP 1.1 is tried first. Version 2.0 is reached only through the continue on status
            // 0x0503; every other outcome of an attempt returns, throws or breaks.
            for ((ippMajor, ippMinor) in listOf(1 to 1, 2 to 0)) {
                if (shouldCancel?.invoke() == true) {
                    throw CancellationException(
                        if (isZh) "用户已手动停止 IPP 打印任务" else "IPP print job cancelled by user"
                    )
                }
                var connection: java.net.HttpURLConnection? = null
                var requestPayloadSent = false
                try {
                    val ippHead = UniversalIppPrinter.buildPrintJobHeader(
                        ip,
                        effectivePort,
                        path,
                        copies,
                        jobTitle,
                        documentFormat,
                        duplexMode,
                        ippMajor = ippMajor,
                        ippMinor = ippMinor,
                        useTls = useTls,
                    )
                    connection = UniversalIppPrinter.openIppHttpConnection(
                        ip,
                        effectivePort,
                        path,
                        useTls,
                        connectTimeoutMs = 4500,
                        readTimeoutMs = 30000,
                    ).apply {
                        // The declared length must equal the header plus document bytes exactly.
                        // This lets the body stream without buffering the whole request in memory.
                        setFixedLengthStreamingMode(ippHead.size.toLong() + documentBytes.size)
                    }
                    val stream = connection.outputStream
                    // An existing BufferedOutputStream is reused rather than wrapped a second
                    // time.
                    val bufferedOutputStream = stream as? java.io.BufferedOutputStream
                        ?: java.io.BufferedOutputStream(stream, 65536)
                    bufferedOutputStream.use { stream ->
                        stream.write(ippHead)
                        var offset = 0
                        // The document is written in 32 KiB chunks so cancellation is checked
                        // between chunks during long uploads.
                        val nbuf = 32 * 1024
                        while (offset < documentBytes.size) {
                            if (shouldCancel?.invoke() == true) {
                                throw CancellationException(
                                    if (isZh) "用户已手动停止 IPP 打印任务" else "IPP print job cancelled by user"
                                )
                            }
                            val len = (documentBytes.size - offset).coerceAtMost(nbuf)
                            stream.write(documentBytes, offset, len)
                            offset += len
                        }
                        stream.flush()
                    }
                    // Set only after the full payload is written and flushed. The timeout and
                    // generic handlers use it to tell a failure before upload from one after
                    // upload.
                    requestPayloadSent = true
                    val responseCode = connection.responseCode
                    // Any HTTP response over TLS marks the TLS exchange as reached, which stops
                    // the scheme loop from then falling back to plain IPP.
                    if (useTls && responseCode > 0) triedTlsHttpExchange = true
                    // When the plain response hints at TLS through its code or its Location or
                    // Upgrade header, the host is cached as needing TLS and the TLS scheme is
                    // tried on the same path.
                    if (!useTls && UniversalIppPrinter.shouldRetryWithIppsTls(
                            responseCode = responseCode,
                            locationHeader = connection.getHeaderField("Location"),
                            upgradeHeader = connection.getHeaderField("Upgrade")
                        )
                    ) {
                        runCatching { connection.errorStream?.close() }
                        UniversalIppPrinter.ippsRequiredHostCache[schemeCacheKey] = true
                        lastError = "HTTP $responseCode ($path)"
                        shouldTryAlternateScheme = true
                        break
                    }
                    if (responseCode in 200..299) {
                        if (useTls) UniversalIppPrinter.ippsRequiredHostCache[schemeCacheKey] = true
                        val schemeLabel = if (useTls) "IPPS" else "IPP"
                        val responseBytes = UniversalIppPrinter.readBoundedResponse(connection.inputStream)
                        if (responseBytes.size >= 4) {
                            // The IPP response begins with two version bytes followed by a
                            // big-endian status. For example, bytes 0x04 and 0x0A at indexes 2 and
                            // 3 give 0x040A.
                            val statusCode = ((responseBytes[2].toInt() and 0xFF) shl 8) or (responseBytes[3].toInt() and 0xFF)
                            lastIppStatusCode = statusCode
                            // The retry with 2.0 happens only from 1.1, so it can occur at most
                            // once per scheme.
                            if (statusCode == 0x0503 && ippMajor == 1) {
                                continue
                            }
                            if (statusCode in 0x0000..0x00FF) {
                                return IppJobResponse(
                                    success = true,
                                    statusCode = statusCode,
                                    message = if (isZh) {
                                        "$schemeLabel 无线打印发送成功 ($ip:$effectivePort$path, $documentFormat)"
                                    } else {
                                        "$schemeLabel wireless print sent ($ip:$effectivePort$path, $documentFormat)"
                                    }
                                )
                            } else {
                                val hex = statusCode.toString(16).uppercase()
                                lastError = if (isZh) "IPP 状态码 0x$hex" else "IPP status 0x$hex"
                                // This status ends the whole job immediately, skipping any
                                // remaining paths and schemes.
                                if (statusCode == 0x040A) {
                                    return IppJobResponse(
                                        success = false,
                                        statusCode = lastIppStatusCode,
                                        message = if (isZh) "IPP 打印未能完成：$lastError" else "IPP print failed: $lastError"
                                    )
                                }
                                // Any other error status leaves the version loop, and the scheme
                                // rule below decides what is tried next.
                                break
                            }
                        } else {
                            // A 2xx reply whose body is too short to carry a status is still
                            // treated as submitted and reported with status 0.
                            return IppJobResponse(
                                success = true,
                                statusCode = 0,
                                message = if (isZh) {
                                    "$schemeLabel 无线打印已提交 ($ip:$effectivePort$path)"
                                } else {
                                    "$schemeLabel wireless print submitted ($ip:$effectivePort$path)"
                                }
                            )
                        }
                    } else {
                        // A non-2xx code without a TLS hint records the error and ends this
                        // scheme's version loop at the break after finally.
                        runCatching { connection.errorStream?.close() }
                        lastError = "HTTP $responseCode ($path)"
                    }
                } catch (ce: CancellationException) {
                    // Rethrown before the generic catch so that a user cancel is never swallowed
                    // as an ordinary failure.
                    throw ce
                } catch (ste: SocketTimeoutException) {
                    lastError = ste.localizedMessage ?: if (isZh) "读取打印机回执超时" else "Printer response timed out"
                    // Stop all retries once the payload has been sent to the preferred path.
                    val shouldStopAllRetries = requestPayloadSent && normalizedPreferredPath != null && path == normalizedPreferredPath
                    if (shouldStopAllRetries) {
                        abortAfterUploadTimeout = true
                        break
                    }
                    // A timeout on any other path ends only this version loop and does not mark
                    // the other scheme as worth trying.
                    break
                } catch (e: Exception) {
                    lastError = e.localizedMessage ?: e.javaClass.simpleName
                    // A plain attempt falls back to TLS if it failed before the upload finished,
                    // or if the connection ended or broke the HTTP protocol afterwards.
                    if (!useTls && (!requestPayloadSent || e is java.io.EOFException || e is java.net.ProtocolException)) {
                        shouldTryAlternateScheme = true
                    }
                } finally {
                    // The connection is always released, including on cancellation and on early
                    // returns.
                    runCatching { connection?.disconnect() }
                }
                break
            }
            // After this check, the path loop advances when a plain attempt gave no reason to try
            // TLS, or when TLS got any HTTP response; otherwise the other scheme is tried on the
            // same path.
            if (abortAfterUploadTimeout) {
                return IppJobResponse(
                    success = false,
                    statusCode = lastIppStatusCode,
                    message = if (isZh) "IPP 打印未能完成：$lastError" else "IPP print failed: $lastError"
                )
            }
            // Move on to the next path unless the other scheme is still worth trying here.
            if (!useTls && !shouldTryAlternateScheme || useTls && triedTlsHttpExchange) break
        }
    }
    // Reached only when every path and scheme is exhausted. It reports the last error and the last
    // parsed IPP status, which may still be -1.
    return IppJobResponse(
        success = false,
        statusCode = lastIppStatusCode,
        message = if (isZh) "IPP 打印未能完成：$lastError" else "IPP print failed: $lastError"
    )
}
