/*
 * The verses of one Bible edition, keyed "book:chapter:verse" with the 1-based book number, in
 * reading order. source names the PDF the verses were read from and sourceSize its length in bytes,
 * so a cached index can be checked against the file it came from. load and save keep it as
 * gzipped JSON.
 */
package jce.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.google.gson.Gson;

/** Verses by book:chapter:verse. */
public class BibleIndex {

    /** The verse texts, e.g. "43:3:16" for John 3:16. */
    public Map<String, String> verses = new LinkedHashMap<>();
    /** The file name of the PDF the verses came from. */
    public String source = "";
    /** The length of that PDF, in bytes. */
    public long sourceSize;

    public static BibleIndex load(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f);
                Reader r = new InputStreamReader(new GZIPInputStream(in),
                StandardCharsets.UTF_8)) {
            BibleIndex b = new Gson().fromJson(r, BibleIndex.class);
            if (b == null || b.verses == null) throw new IOException("Not a Bible index: " + f);
            return b;
        }
    }

    /** Written to a temporary file first, so a failed write leaves any old index whole. */
    public void save(File f) throws IOException {
        File tmp = new File(f.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(tmp)),
                StandardCharsets.UTF_8)) {
            new Gson().toJson(this, w);
        }
        java.nio.file.Files.move(tmp.toPath(), f.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
