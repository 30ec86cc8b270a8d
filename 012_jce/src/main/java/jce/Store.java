/*
 * Reads and writes study files (.jce). A study file is a zip holding doc.json, the Doc as JSON
 * (Gson, which leaves the transient fields out), and one entry img/<name> for each of its
 * pictures. save writes a temporary file beside the target and then moves it into place, so a
 * failed save never leaves half a study. load reads the doc and its pictures; peek reads the doc
 * alone, for lists. A file that is plain or gzipped JSON, without pictures, is read too.
 */
package jce;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jce.model.Doc;

/** Study files. */
public final class Store {

    private Store() {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DOC = "doc.json", IMG = "img/";

    /** A new, unused file in dir for a study of this name. */
    public static File newFileFor(File dir, String name) {
        String base = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ")
                .replaceAll("\\s+", " ").trim();
        if (base.length() > 80) base = base.substring(0, 80).trim();
        if (base.isEmpty()) base = "study";
        File f = new File(dir, base + ".jce");
        for (int n = 2; f.exists(); n++) f = new File(dir, base + " (" + n + ").jce");
        return f;
    }

    public static void save(Doc d, File f) throws IOException {
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Couldn't create " + dir);
        File tmp = new File(dir, f.getName() + ".tmp");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(tmp))) {
            z.putNextEntry(new ZipEntry(DOC));
            Writer w = new OutputStreamWriter(z, StandardCharsets.UTF_8);
            GSON.toJson(d, w);
            w.flush();
            z.closeEntry();
            if (d.images != null)
                for (Map.Entry<String, byte[]> e : d.images.entrySet()) {
                    z.putNextEntry(new ZipEntry(IMG + e.getKey()));
                    z.write(e.getValue());
                    z.closeEntry();
                }
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The study with its pictures. */
    public static Doc load(File f) throws IOException { return read(f, true); }

    /** The study without its pictures. */
    public static Doc peek(File f) throws IOException { return read(f, false); }

    private static Doc read(File f, boolean pictures) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            in.mark(4);
            int a = in.read(), b = in.read();
            in.reset();
            Doc d;
            if (a == 'P' && b == 'K') {
                d = null;
                Map<String, byte[]> images = new LinkedHashMap<>();
                ZipInputStream z = new ZipInputStream(in);
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    if (e.getName().equals(DOC)) {
                        d = parse(new String(z.readAllBytes(), StandardCharsets.UTF_8), f);
                        if (!pictures) break;
                    } else if (pictures && e.getName().startsWith(IMG)) {
                        images.put(e.getName().substring(IMG.length()), z.readAllBytes());
                    }
                }
                if (d == null) throw new IOException(f.getName() + " holds no study");
                d.images = images;
            } else {
                InputStream src = a == 0x1f && b == 0x8b ? new GZIPInputStream(in) : in;
                d = parse(new String(src.readAllBytes(), StandardCharsets.UTF_8), f);
                d.images = new LinkedHashMap<>();
            }
            return d;
        }
    }

    private static Doc parse(String json, File f) throws IOException {
        Doc d;
        try { d = GSON.fromJson(json, Doc.class); }
        catch (RuntimeException e) { throw new IOException(f.getName() + " isn't a study file", e); }
        if (d == null || d.blocks == null) throw new IOException(f.getName() + " isn't a study file");
        return d;
    }
}
