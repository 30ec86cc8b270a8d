/*
 * File helpers: whole text files in and out (UTF-8), directory creation, and the size and date
 * of a file as the windows show them.
 */
package com.evsazo.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	public static final String CR_LF = "\r\n";

	public String getTextContent(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public void putTextContent(String content, File file) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** True when no other program holds the file: it can be opened for writing and locked. */
	public boolean isUnlockedForWrite(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
		     FileLock lock = raf.getChannel().tryLock()) {
			return lock != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Creates the directory and its parents if needed; true when it exists afterwards. */
	public static boolean createDirectory(String directory) {
		File dir = new File(directory);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** A length in kilobytes, rounded up: 1 500 bytes gives "2 Ko". */
	public static String getCleanFileLengthInKo(long length) {
		return ((length + 1023) / 1024) + " Ko";
	}

	public static String getCleanFileLengthInKo(File file) {
		return getCleanFileLengthInKo(file.length());
	}

	public static String getCleanLastModifed(File file) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(file.lastModified()));
	}
}
