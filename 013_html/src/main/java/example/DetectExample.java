package example;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.tika.detect.DefaultEncodingDetector;
import org.apache.tika.metadata.Metadata;

/**
 * Short example: Tika's own loader finds the metadata charset detector through its services file
 * and asks it for the charset of a page whose metadata names one (args[0], else ISO-8859-1).
 */
public class DetectExample {
	public static void main(String[] args) throws Exception {
		Metadata metadata = new Metadata();
		metadata.set("Content-Encoding", args.length > 0 ? args[0] : "ISO-8859-1");
		byte[] page = "<html><body>caf\u00e9</body></html>".getBytes(StandardCharsets.ISO_8859_1);
		System.out.println("Content-Encoding " + metadata.get("Content-Encoding") + " -> "
				+ new DefaultEncodingDetector().detect(new ByteArrayInputStream(page), metadata));
		System.out.println("no metadata -> "
				+ new DefaultEncodingDetector().detect(new ByteArrayInputStream(page), new Metadata()));
	}
}
