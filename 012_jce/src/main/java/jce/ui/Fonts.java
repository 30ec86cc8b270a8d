/*
 * The three font families the reader draws with: one for the Chinese characters, one for pinyin
 * (which needs the tone-marked vowels) and one for the English, which also has to show the
 * Chinese of titles and messages. Each is the first family of its list that is installed, falling
 * back to Java's logical Dialog font, which reaches the system's fonts for any script.
 */
package jce.ui;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Font family names. */
public final class Fonts {

    private Fonts() {}

    private static final Set<String> INSTALLED = installed();

    public static final String CHINESE = first("Microsoft YaHei", "Noto Sans CJK SC", "Noto Sans SC");
    public static final String PINYIN = first("Segoe UI");
    public static final String ENGLISH = first("Segoe UI");

    private static Set<String> installed() {
        try {
            return new HashSet<>(Arrays.asList(
                    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        } catch (Throwable t) {
            return new HashSet<>();
        }
    }

    private static String first(String... names) {
        for (String n : names) if (INSTALLED.contains(n)) return n;
        return java.awt.Font.DIALOG;
    }
}
