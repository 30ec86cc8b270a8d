/*
 * Submits a document file to a network printer as an IPP Print-Job request. It tries each
 * candidate resource path, plain and TLS transports, and IPP 1.1 then 2.0 until the printer
 * accepts one attempt. Each attempt builds the IPP header, opens a connection, streams the header
 * and then the file, and reads the status code from the response bytes. The shared
 * ippsRequiredHostCache records hosts that needed TLS, so later calls to the same host and port
 * try TLS first. Cancellation is checked before every attempt and every chunk, and it always
 * propagates to the caller.
 */
package com.zallevex.brotherprint.core.printer

import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.IO because every step is blocking socket and file I/O. It returns on the
 * first accepted attempt; otherwise it reports the last error and the last decoded IPP status.
 */
internal suspend fun UniversalIppPrinter.sendDocumentPrintJobFile(
    port: Int,
    preferredPath: String?,
    ip: String,
    documentFile: File,
    shouldCancel: (() -> Boolean)?,
    copies: Int,
    jobTitle: String,
    documentFormat: String,
    duplexMode: BrotherGdiProtocolEncoder.DuplexMode,
): UniversalIppPrinter.IppJobResponse = withContext(Dispatchers.IO) {
    val (effectivePort, cleanPref) = resolveEffectivePortAndPath(port, preferredPath)
    // A blank preferred path counts as absent, and normalizing it lets the equality filter below
    // match the candidate spelling.
    val normPref = cleanPref?.takeIf { it.isNotBlank() }?.let { normalizeIppPath(it) }
    // The preferred path goes first, followed by the remaining known candidates.
    val candidates = if (normPref != null) {
        // The filter drops the duplicate, so the preferred path is never tried twice.
        listOf(normPref) + CANDIDATE_IPP_PATHS.filter { it != normPref }
    } else {
        CANDIDATE_IPP_PATHS
    }
    // Hosts already known to require IPPS are tried over TLS first.
    val hostKey = "${ip.trim()}:$effectivePort"
    val tlsOrders = if (ippsRequiredHostCache[hostKey] == true) listOf(true, false) else listOf(false, true)
    val isZh = Locale.getDefault().language.equals("zh", ignoreCase = true)
    // The file length is read once and used as the declared body length for every attempt.
    val docSize = documentFile.length()

    var lastErr = if (isZh) "未响应 IPP $effectivePort 端口" else "No response on IPP port $effectivePort"
    // Stays -1 when no response ever carried an IPP status.
    var lastIppStatusCode: Int = -1

    // Start with IPP/1.1 and re-send the job as IPP/2.0 only when the printer answers
    // with server-error-version-not-supported.
    val versionOrder = listOf(1 to 1, 2 to 0)

    outer@ for (path in candidates) {
        for (useTls in tlsOrders) {
            // These flags are reset for each path and transport pair and read after the version
            // loop to choose the next step.
            var needTls = false
            var httpProbedTls = false
            var payloadUploadTimedOut = false
            versionLoop@ for ((ippMajor, ippMinor) in versionOrder) {
                if (shouldCancel?.invoke() == true) {
                    throw CancellationException(
                        if (isZh) "用户已手动停止 IPP 打印任务" else "IPP print job cancelled by user"
                    )
                }

                var conn: HttpURLConnection? = null
                var bodyWritten = false
                try {
                    val ippHead = buildPrintJobHeader(
                        ip,
                        effectivePort,
                        path,
                        copies,
                        jobTitle,
                        documentFormat,
                        duplexMode,
                        ippMajor,
                        ippMinor,
                        useTls,
                    )

                    val connection = openIppHttpConnection(
                        ip, effectivePort, path, useTls,
                        4500,
                        30000,
                    )

                    val payloadSizeHint = ippHead.size + docSize
                    // Fixed-length streaming sends the body without buffering it all in memory, so
                    // the bytes written must equal the header size plus the file length.
                    connection.setFixedLengthStreamingMode(payloadSizeHint)
                    // Assigned only after the connection opens, so the finally block disconnects
                    // exactly what was opened.
                    conn = connection

                    connection.outputStream.buffered(65536).use { rawStream ->
                        rawStream.write(ippHead)
                        FileInputStream(documentFile).use { fis ->
                            val chunk = ByteArray(65536)
                            while (true) {
                                if (shouldCancel?.invoke() == true) {
                                    throw CancellationException(
                                        if (isZh) "用户已手动停止 IPP 打印任务" else "IPP print job cancelled by user"
                                    )
                                }
                                val readBytes = fis.read(chunk)
                                // read returns -1 at end of file, which ends the copy.
                                if (readBytes <= 0) break
                                rawStream.write(chunk, 0, readBytes)
                            }
                        }
                        rawStream.flush()
                    }
                    // Marks that the whole request went out, so later failures concern the
                    // response rather than the upload.
                    bodyWritten = true

                    val httpCode = connection.responseCode
                    // Any HTTP status over TLS proves the handshake works, which settles this path
                    // without trying plain IPP.
                    if (useTls && httpCode > 0) {
                        httpProbedTls = true
                    }

                    // A plain-HTTP answer that points to TLS caches the host as IPPS-only and
                    // leaves the version loop, so the TLS attempt for this path runs next.
                    if (!useTls && UniversalIppPrinter.shouldRetryWithIppsTls(
                            httpCode,
                            connection.getHeaderField("Location"),
                            connection.getHeaderField("Upgrade"),
                        )
                    ) {
                        ippsRequiredHostCache[hostKey] = true
                        lastErr = "HTTP $httpCode ($path)"
                        needTls = true
                        runCatching { connection.errorStream?.close() }
                        break@versionLoop
                    }

                    // A non-2xx status ends this transport attempt without trying IPP 2.0.
                    if (httpCode !in 200..299) {
                        runCatching { connection.errorStream?.close() }
                        lastErr = "HTTP $httpCode ($path)"
                        break@versionLoop
                    }

                    if (useTls) ippsRequiredHostCache[hostKey] = true
                    val schemeLabel = if (useTls) "IPPS" else "IPP"
                    val body = readBoundedResponse(connection.inputStream)
                    // An IPP response begins with two version bytes and then a big-endian status
                    // code; for example, bytes 0x04 and 0x0A give 0x040A.
                    if (body.size >= 4) {
                        val statusCode =
                            ((body[2].toInt() and 0xFF) shl 8) or
                                (body[3].toInt() and 0xFF)
                        lastIppStatusCode = statusCode

                        // Only a 1.1 attempt is retried, so a 2.0 reply with the same code falls
                        // through to failure.
                        if (statusCode == 0x0503 /* server-error-version-not-supported */ && ippMajor == 1) {
                            continue@versionLoop
                        }

                        // Codes 0x0000 to 0x00FF are IPP successful-* statuses.
                        if (statusCode in 0x0000..0x00FF) {
                            return@withContext UniversalIppPrinter.IppJobResponse(
                                true,
                                statusCode,
                                if (isZh)
                                    "$schemeLabel 无线打印发送成功 ($ip:$effectivePort$path, $documentFormat)"
                                else
                                    "$schemeLabel wireless print sent ($ip:$effectivePort$path, $documentFormat)",
                            )
                        }

                        lastErr = if (isZh) "IPP 状态码 0x${statusCode.toString(16).uppercase()}" else
                            "IPP status 0x${statusCode.toString(16).uppercase()}"
                        // This status ends the whole call at once instead of trying further paths
                        // or transports.
                        if (statusCode == 0x040A) {
                            return@withContext UniversalIppPrinter.IppJobResponse(
                                false,
                                lastIppStatusCode,
                                if (isZh) "IPP 打印未能完成：$lastErr" else "IPP print failed: $lastErr",
                            )
                        }
                        break@versionLoop
                    } else {
                        // A 2xx reply shorter than four bytes has no readable status and is
                        // reported as submitted with status 0.
                        return@withContext UniversalIppPrinter.IppJobResponse(
                            true,
                            0,
                            if (isZh)
                                "$schemeLabel 无线打印已提交 ($ip:$effectivePort$path)"
                            else
                                "$schemeLabel wireless print submitted ($ip:$effectivePort$path)",
                        )
                    }
                } catch (ce: CancellationException) {
                    // Rethrown before the generic handler, because CancellationException is itself
                    // an Exception and would otherwise be swallowed.
                    throw ce
                } catch (timeout: SocketTimeoutException) {
                    lastErr = timeout.localizedMessage ?: if (isZh) {
                        "读取打印机回执超时"
                    } else {
                        "Printer response timed out"
                    }
                    // A timeout after the full upload on the preferred path means the printer may
                    // already hold the job, so no other path is tried.
                    if (bodyWritten && normPref != null && path == normPref) {
                        payloadUploadTimedOut = true
                    }
                    break@versionLoop
                } catch (e: Exception) {
                    lastErr = e.localizedMessage ?: e.javaClass.simpleName
                    // On plain HTTP, a failure before the body is sent or a broken protocol
                    // exchange suggests the port expects TLS.
                    if (!useTls && (!bodyWritten || e is EOFException || e is ProtocolException)) {
                        needTls = true
                    }
                    break@versionLoop
                } finally {
                    runCatching { conn?.disconnect() }
                }
            }

            if (payloadUploadTimedOut) {
                return@withContext UniversalIppPrinter.IppJobResponse(
                    false,
                    lastIppStatusCode,
                    if (isZh) "IPP 打印未能完成：$lastErr" else "IPP print failed: $lastErr",
                )
            }
            // Plain IPP without a TLS hint, or IPPS that got an HTTP answer, settles this path.
            if (!useTls && !needTls || useTls && httpProbedTls) {
                // Skips the remaining transport for this path. For example, with orders [false,
                // true], a plain HTTP 404 goes straight to the next path without trying TLS.
                continue@outer
            }
        }
    }

    // Reached only after every path and transport has failed without an early return.
    UniversalIppPrinter.IppJobResponse(
        false,
        lastIppStatusCode,
        if (isZh) "IPP 打印未能完成：$lastErr" else "IPP print failed: $lastErr",
    )
}
