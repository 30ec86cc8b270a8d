/*
 * Checks that a DefaultEncodingDetector made with no arguments returns the charset named in the
 * Content-Encoding metadata, and null when none is named or the name is unknown.
 */
package org.apache.tika.parser.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.tika.detect.DefaultEncodingDetector;
import org.apache.tika.detect.EncodingDetector;
import org.apache.tika.metadata.Metadata;
import org.junit.jupiter.api.Test;

class HtmlEncodingDetectorMetadataCharsetTest {
	private final EncodingDetector detector = new DefaultEncodingDetector();

	private static Metadata withEncoding(String name) {
		Metadata metadata = new Metadata();
		metadata.set("Content-Encoding", name);
		return metadata;
	}

	@Test
	void tikaLoaderFindsDetectorAndReturnsMetadataCharset() throws Exception {
		// The bytes name utf-8, but the metadata's ISO-8859-1 must win.
		InputStream in = new ByteArrayInputStream("<meta charset=utf-8>".getBytes(StandardCharsets.US_ASCII));
		assertEquals(StandardCharsets.ISO_8859_1, detector.detect(in, withEncoding("ISO-8859-1")));
		// Reading after detect must still give the first byte.
		assertEquals('<', in.read(), "the stream is left where it was");
	}

	@Test
	void absentOrUnknownCharsetGivesNull() throws Exception {
		// The same empty stream serves all three calls, since no charset is read from the bytes.
		InputStream in = new ByteArrayInputStream(new byte[0]);
		assertNull(detector.detect(in, new Metadata()));
		assertNull(detector.detect(in, null));
		assertNull(detector.detect(in, withEncoding("no-such-charset")));
	}
}
