/*
 * Test helper: one library folder (user.home points into a temporary folder, so Library.home()
 * lies there), the test PDFs made once, and the dictionary loaded once for all the tests.
 */
package jce;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jce.dict.Cedict;

public final class Fixture {

    private static File root, pdfs;
    private static Cedict dict;

    /** A fresh home for the library; PDFs in pdfs(). */
    public static synchronized File home() throws IOException {
        if (root == null) {
            root = Files.createTempDirectory("jce-test").toFile();
            root.deleteOnExit();
            System.setProperty("user.home", root.getPath());
            pdfs = new File(root, "Downloads");
            pdfs.mkdirs();
            TestPdfs.main(new String[] {pdfs.getPath()});
            Library.prepare();
        }
        return root;
    }

    public static File pdf(String name) throws IOException {
        home();
        return new File(pdfs, name);
    }

    public static synchronized Cedict dict() throws IOException {
        if (dict == null) dict = Cedict.load();
        return dict;
    }
}
