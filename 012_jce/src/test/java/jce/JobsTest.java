/*
 * Runs each job of the reader that works without a window as one JUnit test, checking its results
 * against the contents of the generated test PDFs. Tests that need the library or the PDFs reach
 * them through Fixture, whose first call creates the temporary home, the PDFs and the library
 * folders, so those tests don't depend on the order they run in. They share that home, so files
 * saved or copied by one test stay visible to the others. Tests that set a system property (the
 * sound line, the update feed address) leave it set or clear it in a finally block.
 */
package jce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

import feed.UpdateFeed;
import jce.dict.Cedict;
import jce.model.BibleIndex;
import jce.model.Doc;
import jce.mt.Translator;
import jce.pdf.BibleParser;
import jce.pdf.BookParser;
import jce.pdf.EnglishParser;
import jce.pdf.JournalParser;

/** One test a job, for the jobs that run without a window. */
class JobsTest {

    /**
     * Parses the generated Chinese journal afresh on each call with the shared dictionary; three
     * tests use it and may change the result independently.
     */
    static Doc journal() throws IOException {
        return JournalParser.parseFile(Fixture.pdf("w_CHS_202401.pdf"), 1, 1, Fixture.dict());
    }

    /**
     * Linear scan returning the first block with that type and number, or null when there is none.
     */
    static Doc.Block block(Doc d, String type, String n) {
        for (Doc.Block b : d.blocks) if (b.t.equals(type) && b.n.equals(n)) return b;
        return null;
    }

    /** Job 1: one running copy; the library folders are made. */
    @Test void singleInstanceAndLibrary() throws Exception {
        File home = Fixture.home();
        CountDownLatch raised = new CountDownLatch(1);
        // The first claim passes raised::countDown, and the refused second claim must cause it to
        // run within five seconds, or the await below fails.
        assertTrue(SingleInstance.claim(raised::countDown));
        assertFalse(SingleInstance.claim(() -> { }));
        assertTrue(raised.await(5, TimeUnit.SECONDS), "the first copy is asked to show itself");
        // Each library folder must exist and lie under the temporary home, which shows that
        // Library follows the user.home that Fixture set.
        for (File d : new File[] {Library.articles(), Library.saved(), Library.bibles(), Library.books(), Library.bookStudies()})
            assertTrue(d.isDirectory() && d.toPath().startsWith(home.toPath()), d.toString());
    }

    /** Job 2: segmentation, pinyin with tone sandhi, glosses. */
    @Test void dictionary() throws Exception {
        Cedict d = Fixture.dict();
        assertEquals(List.of("我们", "应该", "每天", "学习", "圣经"), d.segment("我们应该每天学习圣经"));
        // Tone sandhi: 不 before a fourth-tone syllable such as 是 is read in the second tone, so bù
        // becomes bú.
        assertEquals(List.of("bú", "shì"), d.pinyinFor(List.of("不", "是")));
        assertEquals("God", d.gloss("上帝"));
        // The dictionary gives the book name 约翰福音 the short gloss "John".
        assertEquals("John", d.gloss("约翰福音"));
    }

    /** Job 3: a journal article becomes a study with pinyin, glosses, blocks, picture and reference, and is saved. */
    @Test void journalArticle() throws Exception {
        // The PDF is opened once just to list articles (exactly one, by title); the full study is
        // then parsed separately through journal().
        try (PDDocument pdf = PDDocument.load(Fixture.pdf("w_CHS_202401.pdf"))) {
            List<JournalParser.Article> arts = new JournalParser(pdf, Fixture.dict()).articles();
            assertEquals(1, arts.size());
            assertEquals("上帝爱我们", arts.get(0).title);
        }
        Doc d = journal();
        assertEquals("上帝爱我们", d.title);
        Doc.Block p1 = block(d, "p", "1"), q1 = block(d, "q", "1");
        assertNotNull(p1);
        // In the PDF the questions are printed at y 340 and 360, below both paragraphs (which
        // begin at y 130), yet question 1 must come directly before paragraph 1 in the block list.
        assertTrue(d.blocks.indexOf(q1) == d.blocks.indexOf(p1) - 1, "question 1 stands before paragraph 1");
        assertEquals("Shàngdì", p1.toks.get(0).p);
        assertEquals("God", d.glossOf("上帝"));
        assertEquals(1, d.refs.size());
        // The reference is 约翰福音3:16 in the first paragraph, giving book 43, and its verse list
        // holds only 16.
        assertEquals(43, d.refs.get(0).book);
        assertEquals(List.of(16), d.refs.get(0).verses);
        // The single picture is the blue box that journalChs draws.
        assertEquals(1, d.images.size());

        // newFileFor picks a file name in the saved folder from the title. Once this file exists,
        // a second call must give a different name, which the last assertion of this test checks.
        File f = Store.newFileFor(Library.saved(), d.title);
        Store.save(d, f);
        assertTrue(f.getName().endsWith(".jce"));
        Doc back = Store.load(f);
        assertEquals(d.blocks.size(), back.blocks.size());
        assertEquals(d.images.keySet(), back.images.keySet());
        // peek reads a study without its pictures, while load restores the same image keys.
        assertTrue(Store.peek(f).images.isEmpty(), "peek leaves the pictures out");
        assertFalse(f.equals(Store.newFileFor(Library.saved(), d.title)), "a new name for the next study");
    }

    /** Job 4: a lesson of a book. */
    @Test void bookLesson() throws Exception {
        try (PDDocument pdf = PDDocument.load(Fixture.pdf("lff_CHS.pdf"))) {
            BookParser p = new BookParser(pdf, Fixture.dict());
            // The lesson runs over pages 1 and 2. The third page, headed 附录, is not part of it, so
            // lastPage is 2.
            BookParser.Section s = p.sections().get(0);
            assertEquals("01", s.number);
            assertEquals(2, s.lastPage);
            Doc d = p.parse(s, "lff_CHS.pdf");
            assertEquals("第1课 上帝爱你", d.title);
            assertEquals("book", d.kind);
            // Questions are numbered with a full-width full stop, as 1．, the form bookChs draws.
            assertTrue(d.blocks.stream().anyMatch(b -> b.t.equals("q") && b.text().startsWith("1．")));
        }
    }

    /** Job 5: the English editions pair with the journal by keys and with the book by alignment. */
    @Test void englishEditions() throws Exception {
        Doc d = journal();
        // find matches the English article to the Chinese study, and lookup takes keys such as
        // "q:1" and "p:1". The title is stored as printed, in capitals.
        EnglishParser.Article a = EnglishParser.find(Fixture.pdf("w_E_202401.pdf"), d);
        assertNotNull(a);
        assertEquals("How has God shown that he loves us?", EnglishParser.lookup(a.text, "q:1"));
        assertEquals("GOD LOVES US", a.text.get("title"));
        assertEquals(TestPdfs.EN_PARAS[0], EnglishParser.lookup(a.text, "p:1"));

        Doc lesson;
        try (PDDocument pdf = PDDocument.load(Fixture.pdf("lff_CHS.pdf"))) {
            BookParser p = new BookParser(pdf, Fixture.dict());
            lesson = p.parse(p.sections().get(0), "lff_CHS.pdf");
        }
        // englishFor returns one English string per Chinese block. para ends at the last block
        // beginning 我们应该, which is the second paragraph.
        String[] en = BookParser.englishFor(lesson, Fixture.pdf("lff_CHS.pdf"), Fixture.pdf("lff_E.pdf"));
        assertEquals(lesson.blocks.size(), en.length);
        int para = -1;
        for (int i = 0; i < lesson.blocks.size(); i++) if (lesson.blocks.get(i).text().startsWith("我们应该")) para = i;
        assertTrue(en[para].startsWith("We should study the Bible"), en[para]);
    }

    /** Job 8: pinyin becomes the numbered syllables of the bundled recordings. */
    @Test void speechSyllables() throws Exception {
        // The syllable list is read from the bundled index, one entry per line.
        Set<String> known = new java.util.HashSet<>(List.of(new String(
                Speech.class.getResourceAsStream("syl/index.txt").readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        assertTrue(known.size() > 1000);
        assertEquals(List.of("ni3", "hao3"), Speech.numbered("nǐhǎo", known));
        // fāngān could also be cut as fang + an; the expected cut is fan1 gan1.
        assertEquals(List.of("fan1", "gan1"), Speech.numbered("fāngān", known));
        // The recording files spell ü as v, as in lv4.
        for (String s : List.of("ni3", "hao3", "lv4"))
            assertNotNull(Speech.class.getResource("syl/cmn-" + s + ".mp3"), s);

        // Without a Windows voice the recordings are decoded, joined and played, here on the capturing line.
        System.setProperty("javax.sound.sampled.SourceDataLine", CaptureMixer.Provider.class.getName() + "#capture");
        // A copy-on-write list, because the notes are added from the thread that plays the sound.
        List<String> notes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Speech.say("你好", "nǐhǎo", notes::add);
        // Polls up to 100 times at 100 ms, about ten seconds, until the capture line has received
        // some bytes.
        for (int k = 0; k < 100 && CaptureMixer.PLAYED.size() == 0; k++) Thread.sleep(100);
        assertTrue(notes.get(0).contains("recorded syllables"), notes.toString());
        // Bytes / 2 gives frames. At a 16000 Hz line, for example, more than 4800 frames (9600
        // bytes) are needed.
        assertTrue(CaptureMixer.PLAYED.size() / 2 > CaptureMixer.rate * 0.3, "two syllables make more than 0.3 s of sound");
    }

    /** Job 9 (its data): the English Bible is found in the Bibles folder, read once and cached. */
    @Test void englishBible() throws Exception {
        Fixture.home();
        // addBible puts the English Bible into the Bibles folder, where EnglishBible then finds it
        // by file name.
        Library.addBible(Fixture.pdf("nwt_E.pdf"));
        assertEquals("nwt_E.pdf", EnglishBible.pdf().getName());
        BibleIndex en = EnglishBible.get();
        assertEquals("For God loved the world so much that he gave his only-begotten Son.", en.verses.get("43:3:16"));
        // "1 JOHN" in the PDF must become book 62. The leading digit belongs to the name, not to a
        // chapter or verse.
        assertEquals("Whoever does not love has not come to know God, because God is love.", en.verses.get("62:4:8"),
                "a book whose name starts with a number");
        assertTrue(EnglishBible.ready());
        // After the first read, the index is cached as a gzip file next to the PDF.
        assertTrue(new File(Library.bibles(), "nwt_E.index.gz").isFile());
    }

    /** Job 10: without a model the translator says so. */
    @Test void translatorWithoutModel() {
        // The test home has no model installed, so available() is false and get() fails with a
        // readable message.
        assertFalse(Translator.available());
        IOException e = assertThrows(IOException.class, Translator::get);
        assertTrue(e.getMessage().contains("isn't installed"));
    }

    /** Job 12 (its data): the Bible index is built from the PDF and kept as gzip. */
    @Test void bibleIndex() throws Exception {
        // Verse keys are book:chapter:verse. In the PDF, Psalm 23 has an empty verse number right
        // after the chapter number, which must be read as verse 1, giving "19:23:1".
        BibleIndex b = BibleParser.parse(Fixture.pdf("nwt_CHS.pdf"), null);
        assertEquals(Map.of("43:3:16", "上帝爱世人，甚至赐下独生子。", "43:3:17", "上帝差儿子到世上来，不是要审判世人。",
                "19:23:1", "耶和华是我的牧者，我必一无所缺。"), b.verses);
        // sourceSize must equal the byte length of the PDF the index came from.
        assertEquals(Fixture.pdf("nwt_CHS.pdf").length(), b.sourceSize);
        File f = new File(Fixture.home(), "t.index.gz");
        // The index is written under an arbitrary name and must load back with identical verses.
        b.save(f);
        assertEquals(b.verses, BibleIndex.load(f).verses);
    }

    /** Job 13: downloads are copied into the library. */
    @Test void openDownloads() throws Exception {
        // addJournal copies the PDF into the articles folder. Calling it again on the copy returns
        // the same file rather than making another.
        File in = Library.addJournal(Fixture.pdf("w_CHS_202401.pdf"));
        assertEquals(Library.articles(), in.getParentFile());
        assertEquals(Fixture.pdf("w_CHS_202401.pdf").length(), in.length());
        assertEquals(in, Library.addJournal(in), "a PDF already inside stays where it is");
    }

    /** Job 15: back up the library and restore it. */
    @Test void backupAndRestore() throws Exception {
        File home = Fixture.home();
        File study = new File(Library.saved(), "backup test.jce");
        Store.save(journal(), study);
        Files.writeString(Library.myWords().toPath(), "上帝爱\tShàngdì'ài\n");
        // The backup zip is written in the temporary home.
        File zip = new File(home, Backup.suggestedName());
        Backup.Result w = Backup.write(Library.home(), zip, null);
        assertTrue(Backup.isBackup(zip));
        // At least the saved study and the my-words file must be among the files written.
        assertTrue(w.studyFiles >= 1 && w.files >= 2);

        // The study is deleted and the word list overwritten, so the restore has to bring both
        // back.
        study.delete();
        Files.writeString(Library.myWords().toPath(), "changed");
        // A one-element array lets the progress lambda record the last value it was given; restore
        // must end at 100.
        int[] last = {0};
        Backup.Result r = Backup.restore(zip, Library.home(), p -> last[0] = p);
        assertEquals(w.files, r.files);
        assertEquals(100, last[0]);
        assertEquals("上帝爱我们", Store.load(study).title);
        assertEquals("上帝爱\tShàngdì'ài\n", Files.readString(Library.myWords().toPath()));

        // A zip whose entry path climbs out of the target folder is not recognised as a backup,
        // and restoring it must throw instead of writing.
        File other = new File(home, "other.zip");
        try (ZipOutputStream z = new ZipOutputStream(new java.io.FileOutputStream(other))) {
            z.putNextEntry(new ZipEntry("../evil.txt"));
            z.write(1);
        }
        assertFalse(Backup.isBackup(other));
        assertThrows(IOException.class, () -> Backup.restore(other, Library.home(), null));
    }

    /** Job 16: the update feed offers a newer version, which is downloaded, checked and started. */
    @Test void update() throws Exception {
        // The release folder holds a shell setup script that writes its version into a marker
        // file, plus release notes; the feed serves this folder.
        File rel = new File(Fixture.home(), "release");
        rel.mkdirs();
        File marker = new File(rel, "installed.txt");
        Files.writeString(new File(rel, "Setup-1.0.5.sh").toPath(),
                "#!/bin/sh\necho 1.0.5 > '" + marker.getAbsolutePath() + "'\n");
        Files.writeString(new File(rel, "notes.txt").toPath(), "Faster start\n");
        UpdateFeed feed = UpdateFeed.start(0, rel);
        try {
            // The property points Updater at the local feed. The finally block clears it and stops
            // the feed.
            System.setProperty("cjr.updates", feed.feedUrl());
            Updater.Info i = Updater.latest();
            assertEquals("1.0.5", i.version);
            assertEquals(List.of("Faster start"), i.notes);
            assertTrue(Updater.newer(i.version, Updater.VERSION));
            // Versions compare by number per part: 1.0.4 is not newer than 1.0.10, though it would
            // sort after it as a string.
            assertFalse(Updater.newer("1.0.4", "1.0.10"));
            File setup = Updater.download(i, null);
            assertEquals(i.size, setup.length());
            Updater.runSetup(setup);
            // The setup script runs on its own, so the test polls for the marker for up to about
            // ten seconds.
            for (int k = 0; k < 100 && !marker.isFile(); k++) Thread.sleep(100);
            assertEquals("1.0.5\n", Files.readString(marker.toPath()));

            // With a wrong checksum, the download must be refused with an IOException.
            i.sha256 = "00";
            assertThrows(IOException.class, () -> Updater.download(i, null));
        } finally {
            feed.stop();
            System.clearProperty("cjr.updates");
        }
    }
}
