/*
 * The 66 books of the Bible in canonical order, with their English and Chinese names. number maps
 * a name, Chinese or English, to its 1-based book number, and alternation gives a regular
 * expression matching any Chinese name, longest first, for the parsers that keep a book name
 * before a verse number as one word.
 */
package jce.dict;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The books of the Bible. */
public final class BibleBooks {

    private BibleBooks() {}

    /** English names, index = book number - 1. */
    public static final String[] EN = {
        "Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy", "Joshua", "Judges", "Ruth",
        "1 Samuel", "2 Samuel", "1 Kings", "2 Kings", "1 Chronicles", "2 Chronicles", "Ezra",
        "Nehemiah", "Esther", "Job", "Psalms", "Proverbs", "Ecclesiastes", "Song of Solomon",
        "Isaiah", "Jeremiah", "Lamentations", "Ezekiel", "Daniel", "Hosea", "Joel", "Amos",
        "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah",
        "Malachi", "Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1 Corinthians",
        "2 Corinthians", "Galatians", "Ephesians", "Philippians", "Colossians",
        "1 Thessalonians", "2 Thessalonians", "1 Timothy", "2 Timothy", "Titus", "Philemon",
        "Hebrews", "James", "1 Peter", "2 Peter", "1 John", "2 John", "3 John", "Jude",
        "Revelation"};

    /** Chinese names, index = book number - 1. */
    public static final String[] ZH = {
        "创世记", "出埃及记", "利未记", "民数记", "申命记", "约书亚记", "士师记", "路得记",
        "撒母耳记上", "撒母耳记下", "列王纪上", "列王纪下", "历代志上", "历代志下", "以斯拉记",
        "尼希米记", "以斯帖记", "约伯记", "诗篇", "箴言", "传道书", "雅歌",
        "以赛亚书", "耶利米书", "耶利米哀歌", "以西结书", "但以理书", "何西阿书", "约珥书", "阿摩司书",
        "俄巴底亚书", "约拿书", "弥迦书", "那鸿书", "哈巴谷书", "西番雅书", "哈该书", "撒迦利亚书",
        "玛拉基书", "马太福音", "马可福音", "路加福音", "约翰福音", "使徒行传", "罗马书", "哥林多前书",
        "哥林多后书", "加拉太书", "以弗所书", "腓立比书", "歌罗西书",
        "帖撒罗尼迦前书", "帖撒罗尼迦后书", "提摩太前书", "提摩太后书", "提多书", "腓利门书",
        "希伯来书", "雅各书", "彼得前书", "彼得后书", "约翰一书", "约翰二书", "约翰三书", "犹大书",
        "启示录"};

    private static final Map<String, Integer> BY_NAME = new HashMap<>();
    static {
        for (int i = 0; i < 66; i++) {
            BY_NAME.put(ZH[i], i + 1);
            BY_NAME.put(EN[i].toLowerCase(), i + 1);
        }
        BY_NAME.put("psalm", 19);
    }

    /** The 1-based number of a book by its Chinese or English name, else 0. */
    public static int number(String name) {
        if (name == null) return 0;
        Integer n = BY_NAME.get(name.trim());
        if (n == null) n = BY_NAME.get(name.trim().toLowerCase());
        return n == null ? 0 : n;
    }

    /** A regular expression matching any Chinese book name, the longest names first. */
    public static String alternation() {
        return Arrays.stream(ZH).sorted(Comparator.comparingInt(String::length).reversed())
                .map(Pattern::quote).collect(Collectors.joining("|"));
    }
}
