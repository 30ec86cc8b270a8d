/*
 * Takes the charset name from the Content-Encoding metadata key without touching the stream,
 * returning null when metadata or the key is absent, or the lookup throws.
 */
package org.apache.tika.parser.html;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.tika.detect.EncodingDetector;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.utils.CharsetUtils;

public class HtmlEncodingDetectorMetadataCharset implements EncodingDetector {
	@Override
	public Charset detect(InputStream input, Metadata metadata) throws IOException {
		// Because the stream is never read, its position stays unchanged.
		if(metadata != null && metadata.get("Content-Encoding") != null) {
			try {
				return CharsetUtils.forName(metadata.get("Content-Encoding"));
			} catch (Exception e) {
				// unknown or unsupported charset name: no detection result
			}
		}
		return null;
	}
}
