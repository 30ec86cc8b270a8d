/*
 * Tests the command line by starting a separate JVM on Launcher, with the test's own class path,
 * inside a temporary folder, and reading back what it printed. The first test builds sample PDFs
 * with TestPdfs. It checks the text files written and the errors for the password, owner and DRM
 * files, then reruns with passwords. The second test checks the usage text and a bad call.
 */
package com.torvivia.pdfextractor.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: the command line, run as its own program (it needs the DISPLAY that xvfb-run gives).
 */
class CliTest {

	@TempDir
	Path dir;

	private String[] run(String... args) throws Exception {
		// The running JVM's java binary and class path let the child load the same classes;
		// prism.order=sw asks JavaFX for software rendering.
		List<String> command = new ArrayList<>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Dprism.order=sw",
				"-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
		command.addAll(Arrays.asList(args));
		// Relative file names and the texts folder resolve inside dir; each run overwrites out.log
		// and err.log.
		Process process = new ProcessBuilder(command).directory(dir.toFile())
				.redirectOutput(dir.resolve("out.log").toFile()).redirectError(dir.resolve("err.log").toFile()).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the command line did not end");
		// Index 0 holds standard output, index 1 standard error.
		return new String[] { Files.readString(dir.resolve("out.log")), Files.readString(dir.resolve("err.log")) };
	}

	@Test
	void extractsEachFileAndEndsAfterTheLast() throws Exception {
		TestPdfs.make(dir);
		String[] out = run("-d", "texts", "plain.pdf", "user.pdf", "owner.pdf", "drm.pdf");
		assertEquals("Hello plain world", Files.readString(dir.resolve("texts/plain.txt"), StandardCharsets.UTF_8).trim());
		// Without a password user.pdf can't be opened, so no text file may appear.
		assertFalse(Files.exists(dir.resolve("texts/user.txt")));
		assertTrue(out[1].contains("user.pdf: a password is needed"), out[1]);
		assertTrue(out[1].contains("owner.pdf: the owner password of the file forbids"), out[1]);
		assertTrue(out[1].contains("drm.pdf: the file is protected by DRM"), out[1]);

		// the password opens the file; the owner password lifts the restriction
		run("-p", "user", "-d", "texts", "user.pdf");
		assertEquals("Hello secret world", Files.readString(dir.resolve("texts/user.txt")).trim());
		// With no -d the text file goes next to the PDF, in dir itself.
		run("--password", "owner", "owner.pdf");
		assertEquals("Hello restricted world", Files.readString(dir.resolve("owner.txt")).trim());
	}

	@Test
	void printsUsage() throws Exception {
		String[] out = run("-h");
		assertTrue(out[0].startsWith("pdfextractor [options...] files..."), out[0]);
		assertTrue(out[0].contains("--output-directory"), out[0]);
		// An output folder but no files must make the program print an error.
		out = run("-d", "x");
		assertTrue(out[1].startsWith("Error: "), out[1]);
	}
}
