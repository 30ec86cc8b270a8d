/*
 * Checks the "§"-separated text format of record lists. The save helper writes a list through
 * TextFile and reopens the same file for reading, and load or merge then reads it into another
 * Option. One test saves a list, loads it into a second copy, edits that copy and merges it back.
 * The other tests give CsvTokenizer or Option input that must be refused, or check that a range
 * rule with no bounds reads back with none.
 */
package dralarel.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Formats;
import dralarel.basics.SortedIndexList;
import dralarel.basics.TextFile;

/** The "§" text data format: a list of records saved, loaded and merged back (SortedIndexList, TextFile). */
class TextDataFormatTest {
	@TempDir
	Path dir;

	/**
	 * The file is left open for reading at its start, ready for load or merge; the caller never
	 * closes it.
	 */
	private TextFile save(SortedIndexList<?> list, String name) {
		TextFile file = new TextFile(dir.resolve(name).toString());
		file.openWrite();
		list.saveTo(file);
		file.close();
		file.openRead();
		return file;
	}

	@Test
	void savedListLoadsBackAndMergesChanges() throws Exception {
		Option local = new Option("Fields");
		local.add(new PostingType("F1", "Colour", 0));
		local.add(new PostingType("F2", "Due", 1));

		Option other = new Option("Fields");
		other.load(save(local, "first.txt"));
		assertEquals(2, other.size());
		// Key 0 matches the code given first to the constructor, and key 1 matches the display
		// name, as the lookups of "Due" and "Colour" show.
		PostingType colour = other.find(0, "F1");
		assertEquals("Colour", colour.displayName);
		assertEquals(1, other.find(1, "Due").kind);

		// The other copy renames one field and adds one; the local copy kept its field unchanged.
		colour.displayName = "Color";
		// Moves the record's date one second later so the merge sees this copy's rename as the
		// newer one.
		colour.lastDate = new DateValue(colour.lastDate.getTimeInMillis() + 1000);
		other.invalidate();
		other.add(new PostingType("F3", "Notes", 2));
		local.find(0, "F1").persistent = true;

		local.resetCounts();
		local.merge(save(other, "second.txt"), new DateValue());
		assertEquals("Color", local.find(0, "F1").displayName);
		assertNotNull(local.find(1, "Notes"));
		assertNull(local.find(1, "Colour"));
		assertEquals(3, local.getCounts()[0]);
		assertEquals(1, local.getCounts()[1]);
		assertEquals(1, local.getCounts()[3]);
	}

	@Test
	void fileWithoutListStartIsRejected() throws Exception {
		File file = dir.resolve("bad.txt").toFile();
		// Fields and separators with no list start in front of them, so load must throw
		// CsvException.
		Files.writeString(file.toPath(), "x § 1 §\n");
		TextFile text = new TextFile(file);
		text.openRead();
		assertThrows(CsvException.class, () -> new Option("Fields").load(text));
	}

	private CsvTokenizer line(String text) {
		// Line number 1 and "§" as the field separator, with the program's number and date
		// formats.
		return new CsvTokenizer(text, 1, "\u00a7", Formats.numberFormat(), Formats.dateFormat());
	}

	@Test
	void listWithoutEndOnItsLineIsRejected() {
		// The timeout turns an endless read into a failure after ten seconds instead of a stuck
		// build.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(CsvException.class, () -> line("%blist \u00a7 a \u00a7").readList(true)));
	}

	/** A range rule left at "any value" has no bounds; it is saved and read back as one. */
	@Test
	void rangeRuleWithoutBoundsSavesAndLoads() throws Exception {
		Option fields = new Option("Fields");
		fields.add(new PostingType("F4", "Years", 3));
		Posting rule = new Posting(fields.find(0, "F4"));
		// Set without any bounds, so the serialised line has none to carry.
		rule.matchAll = true;
		CustomFieldList read = new CustomFieldList();
		assertTrue(read.readFieldWithDetails(line(rule.serialiseWith("\u00a7")), fields));
		assertNull(read.lastElement().bounds);
		assertTrue(read.lastElement().matchAll);
	}
}
