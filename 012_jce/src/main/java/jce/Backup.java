/*
 * Backs the whole library up into one zip and puts it back. write walks the library folder and
 * stores every file under its path relative to the folder, after a first entry that marks the zip
 * as a backup; the lock files of the running program and half-written temporary files are left
 * out. restore writes every entry back under the library folder, replacing files of the same name
 * and keeping the others, and refuses an entry that would land outside the folder. Both report
 * their progress in percent and return what they counted.
 */
package jce;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Backups of the library. */
public final class Backup {

    private Backup() {}

    /** The first entry of every backup. */
    private static final String MARK = "library-backup.txt";

    /** What a backup or a restore counted. */
    public static final class Result {
        /** Study files (.jce). */
        public int studyFiles;
        /** All files. */
        public int files;
        /** Their size, uncompressed. */
        public long bytes;
    }

    /** A name for a backup made today. */
    public static String suggestedName() {
        return "Library backup " + LocalDate.now() + ".zip";
    }

    /** Whether the file is a zip made by write. */
    public static boolean isBackup(File zip) {
        if (zip == null || !zip.isFile()) return false;
        try (ZipFile z = new ZipFile(zip)) {
            return z.getEntry(MARK) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static Result write(File home, File zip, IntConsumer percent) throws IOException {
        Path root = home.toPath();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(root)) {
            s.filter(Files::isRegularFile).filter(p -> keep(root.relativize(p).toString()))
             .sorted().forEach(files::add);
        }
        long total = 0;
        for (Path p : files) total += Files.size(p);
        Result r = new Result();
        File tmp = new File(zip.getPath() + ".tmp");
        long done = 0;
        byte[] buf = new byte[1 << 16];
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(tmp))) {
            z.putNextEntry(new ZipEntry(MARK));
            z.write(("Backup of " + root + ", made " + LocalDate.now() + ", " + files.size()
                    + " files.\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            for (Path p : files) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '/');
                z.putNextEntry(new ZipEntry(name));
                try (InputStream in = Files.newInputStream(p)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        z.write(buf, 0, n);
                        done += n;
                        if (percent != null && total > 0) percent.accept((int) (done * 100 / total));
                    }
                }
                z.closeEntry();
                count(r, name, Files.size(p));
            }
        }
        Files.move(tmp.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (percent != null) percent.accept(100);
        return r;
    }

    public static Result restore(File zip, File home, IntConsumer percent) throws IOException {
        if (!isBackup(zip)) throw new IOException(zip.getName() + " isn't a backup");
        Path root = home.toPath().toAbsolutePath().normalize();
        int entries;
        try (ZipFile z = new ZipFile(zip)) { entries = Math.max(1, z.size()); }
        Result r = new Result();
        int seen = 0;
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                seen++;
                if (e.isDirectory() || e.getName().equals(MARK)) continue;
                Path to = root.resolve(e.getName()).normalize();
                if (!to.startsWith(root)) throw new IOException("Bad entry in the backup: " + e.getName());
                Files.createDirectories(to.getParent());
                Path tmp = to.resolveSibling(to.getFileName() + ".tmp");
                long n;
                try (OutputStream out = new FileOutputStream(tmp.toFile())) { n = z.transferTo(out); }
                Files.move(tmp, to, StandardCopyOption.REPLACE_EXISTING);
                count(r, e.getName(), n);
                if (percent != null) percent.accept(seen * 100 / entries);
            }
        }
        if (percent != null) percent.accept(100);
        return r;
    }

    private static boolean keep(String relative) {
        String n = new File(relative).getName();
        return !n.endsWith(".tmp") && !n.startsWith("instance.");
    }

    private static void count(Result r, String name, long bytes) {
        r.files++;
        r.bytes += bytes;
        if (name.toLowerCase().endsWith(".jce")) r.studyFiles++;
    }
}
