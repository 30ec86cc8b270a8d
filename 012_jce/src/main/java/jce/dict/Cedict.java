/*
 * Loads a gzipped CC-CEDICT file of simplified headwords with their pinyin and slash-separated
 * senses, then an optional tab-separated extra word list and optional corpus counts, all through
 * load. Text is cut into words by segment, which runs Viterbi over corpus counts or a
 * forward/backward max-match when no counts were loaded. pinyinFor and gloss then turn each word
 * into a pronunciation and a short English gloss. Both rely on pick, which chooses one entry among
 * homographs, while fixed words from addWord override dictionary pinyin and shape segmentation.
 * All lookup state lives in per-instance maps filled at load and changed later only by addWord and
 * removeWord, with no synchronization.
 */
package jce.dict;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** CC-CEDICT: simplified headword → chosen pronunciation + English gloss, plus an extra
 *  word list (authoritative pinyin/gloss) and JW terms. Pronunciation is tone-sandhi corrected. */
public final class Cedict {
    /**
     * One dictionary line: the pinyin as written between the brackets, and the senses found
     * between slashes, kept in file order.
     */
    public static final class Entry {
        public final String pinyin; public final String[] defs;
        Entry(String p, String[] d) { pinyin = p; defs = d; }
        /** CC-CEDICT names are capitalized pinyin. */
        boolean isName() { return !pinyin.isEmpty() && Character.isUpperCase(pinyin.charAt(0)); }
    }
    /**
     * Maps a simplified headword to every entry with that form, in file order; the order matters
     * because pick keeps the first entry on a score tie.
     */
    private final Map<String, List<Entry>> map = new HashMap<>(160000);
    /**
     * Holds authoritative pinyin for words from addWord or the word list. These words score at
     * least 5 in segment and count as known in maxMatch. Their pinyin replaces the computed
     * reading in pinyinFor.
     */
    private final Map<String, String> fixedPy = new HashMap<>();
    /**
     * English glosses from the optional third column of the word list; gloss checks them before
     * any dictionary entry.
     */
    private final Map<String, String> extraEn = new HashMap<>();
    /**
     * Longest candidate length every segmenter tries; it grows as words are added but is capped at
     * 12, so a longer word is stored yet never matched whole.
     */
    private int maxLen = 1;

    /**
     * Only the CC-CEDICT resource is required; the word list is read after it so fixed pinyin and
     * glosses sit on top of dictionary entries, and counts come last.
     */
    public static Cedict load() throws IOException {
        Cedict c = new Cedict();
        try (InputStream in = Cedict.class.getResourceAsStream("/jce/cedict.txt.gz")) {
            if (in == null) throw new IOException(
                "Dictionary resource /jce/cedict.txt.gz is missing");
            BufferedReader r = new BufferedReader(
                new InputStreamReader(new GZIPInputStream(in), StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("#") || line.isEmpty()) continue;
                // A line looks like 'TRAD SIMP [pin1 yin1] /sense/sense/'. The simplified form
                // lies between the first two spaces, and the pinyin lies between the first
                // brackets after it.
                int sp1 = line.indexOf(' '), sp2 = line.indexOf(' ', sp1 + 1);
                int lb = line.indexOf('[', sp2), rb = line.indexOf(']', lb);
                // indexOf with a negative start searches from 0, so all four positions are
                // computed first and this check then drops any line missing a field.
                if (sp1 < 0 || sp2 < 0 || lb < 0 || rb < 0) continue;
                String simp = line.substring(sp1 + 1, sp2), py = line.substring(lb + 1, rb);
                String rest = line.substring(rb + 1).trim();
                // Trimming the outer slashes stops split from producing an empty first sense; an
                // empty body still yields one empty sense, so defs[0] always exists.
                if (rest.startsWith("/")) rest = rest.substring(1);
                if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
                c.map.computeIfAbsent(simp, k -> new ArrayList<>(1)).add(new Entry(py, rest.split("/")));
                if (simp.length() > c.maxLen) c.maxLen = Math.min(simp.length(), 12);
            }
        }
        // JW word list
        try (InputStream in = Cedict.class.getResourceAsStream("/jce/jw-words.txt")) {
            if (in != null) c.loadWords(in);
        }
        c.loadCounts();
        return c;
    }

    /** Extra words, tab-separated: word, pinyin, optional English gloss. */
    public void loadWords(InputStream in) throws IOException {
        // Columns are split on tabs; a line with a single column is ignored, and the gloss column
        // is stored only when it is not blank.
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] kv = line.split("\t");
            if (kv.length >= 2) addWord(kv[0].trim(), kv[1].trim());
            if (kv.length >= 3 && !kv[2].isBlank()) extraEn.put(kv[0].trim(), kv[2].trim());
        }
    }

    /** Runtime: override or add a word at the dict/segment level ("make it one word").
     *  The fixed pinyin is authoritative for this WORD only; other dict senses
     *  stay available for untouched words. */
    public void addWord(String w, String py) {
        // An empty word is ignored, since it could never be a segment.
        if (w.isEmpty()) return;
        // Clearing the split mark undoes an earlier removeWord, so re-adding a word lets the
        // Viterbi segmenter join it again.
        split.remove(w);
        fixedPy.put(w, py);
        if (w.length() > maxLen) maxLen = Math.min(w.length(), 12);
    }

    /** Runtime: drop a fixed word and force the segmenter to split it charwise. */
    public void removeWord(String w) { fixedPy.remove(w); split.add(w); }
    /** True if the dictionary has an entry for the exact form. */
    public boolean contains(String w) { return map.containsKey(w); }
    /**
     * Used by maxMatch: a form is known when the dictionary has it or it was added as a fixed
     * word; the split set is not consulted here, so it affects only the Viterbi path of segment.
     */
    private boolean known(String w) { return map.containsKey(w) || fixedPy.containsKey(w); }
    /**
     * Only chars in these two code-point ranges count; a character outside the Basic Multilingual
     * Plane arrives as two surrogate chars and is never treated as Han.
     */
    public static boolean isHan(char ch) {
        return (ch >= 0x3400 && ch <= 0x9fff) || (ch >= 0xf900 && ch <= 0xfaff);
    }

    /** Corpus word counts for statistical segmentation. */
    private final Map<String, Integer> counts = new HashMap<>();
    /**
     * Sum of all counts and the denominator of every probability in segment; it stays zero when no
     * count file was loaded, which switches segment to maxMatch.
     */
    private double countTotal;

    /** User overrides: forms the segmenter must split charwise. */
    private final Set<String> split = new HashSet<>();

    /**
     * Single-character readings that pick tries before scoring; each pair below is split on its
     * one space, and the reading is compared to entry pinyin ignoring case.
     */
    private static final Map<String, String> PREFER = new HashMap<>();
    static {
        // preferred readings of single characters with several pronunciations
        String[] p = {"的 de5","了 le5","着 zhe5","得 de5","还 hai2","都 dou1","会 hui4",
            "为 wei4","和 he2","只 zhi3","种 zhong3","重 zhong4","便 bian4","发 fa1",
            "觉 jue2","看 kan4","教 jiao4","少 shao3","好 hao3","要 yao4","难 nan2",
            "相 xiang1","间 jian1","处 chu4","没 mei2","上 shang4","那 na4","哪 na3",
            "长 chang2","行 xing2","乐 le4","中 zhong1",
            "当 dang1","数 shu4","将 jiang1","给 gei3","么 me5","们 men5","一 yi1",
            "不 bu4","头 tou2","差 cha4","曾 ceng2","正 zheng4","应 ying1","分 fen1",
            "干 gan4","传 chuan2","量 liang4","调 diao4","空 kong1","似 si4","省 sheng3",
            "朝 chao2","称 cheng1","担 dan1","倒 dao3","度 du4","恶 e4","更 geng4",
            "合 he2","几 ji3","系 xi4","降 jiang4","解 jie3","可 ke3","累 lei4","落 luo4",
            "宁 ning2","强 qiang2","切 qie4","区 qu1","散 san4","色 se4","什 shen2",
            "识 shi2","属 shu3","说 shuo1","体 ti3","鲜 xian1","兴 xing4","血 xue4",
            "压 ya1","与 yu3","载 zai4","转 zhuan3","作 zuo4",
            "他 ta1","她 ta1","它 ta1","地 di4","大 da4","家 jia1","过 guo4","看 kan4",
            "把 ba3","将 jiang1","被 bei4","啊 a5","吗 ma5","呢 ne5","吧 ba5","子 zi3",
            "儿 er2","露 lu4","参 can1","藏 cang2","冲 chong1","弹 dan4","供 gong1",
            "华 hua2","角 jiao3","卷 juan3","率 lu:4","模 mo2","片 pian4","仆 pu2",
            "亲 qin1","舍 she3","宿 su4","吐 tu3","校 xiao4","叶 ye4","扎 zha1","着 zhe5",
            "否 fou3" };
        // A key listed twice keeps its later value.
        for (String s : p) { String[] kv = s.split(" "); PREFER.put(kv[0], kv[1]); }
    }

    /**
     * Recognizes a sense that only points to another word and captures the target's simplified
     * form. It skips an optional traditional form before '|' and stops at a bracket, space or
     * punctuation. For 'variant of 裡|里[li3]', group 1 is 里.
     */
    private static final Pattern REF = Pattern.compile(
      "(?i)^(?:see(?: also)?|(?:(?:old|archaic|ancient|erroneous|erhua|Japanese|"
      + "Taiwan|non-standard) )?variant of|also written|abbr\\. (?:for|of)|"
      + "same as|contracted form of)\\s+(?:[^|\\[\\s]+\\|)?([^\\[\\s|,;/]+)");

    /**
     * Hand-written glosses for function words and common vocabulary. gloss returns them before
     * anything else, and senses returns nothing for them. In compounds, a single-character part is
     * accepted only when it has an entry here.
     */
    private static final Map<String, String> GLOSS = new HashMap<>();
    static {
        String[] g = {
            "的=('s / of)","了=(completed)","着=(-ing)","得=(complement)","地=(-ly)",
            "吗=(question)","呢=(question)","吧=(suggestion)","们=(plural)",
            "个=(measure word)","把=(object marker)","被=(passive)","所=(that which)",
            "之=of","其=its / their","于=at / in","以=with / by","而=and / but",
            "与=and / with","和=and","跟=with","对=to / toward","在=in / at",
            "是=is / are","有=have / there is","也=also","都=all","就=then",
            "还=still / also","要=should / want","会=will / can","能=can",
            "这=this","那=that","我=I / me","你=you","他=he / him","她=she / her",
            "它=it","我们=we / us","你们=you (pl.)","他们=they / them",
            "她们=they / them","不=not","没=not","没有=not have / did not","很=very",
            "更=more","最=most","从=from","到=to / arrive","给=give / to","为=for",
            "让=let / make","使=cause","向=toward","比=than","又=again / and","再=again",
            "才=only then","却=yet","并=and also","或=or","如果=if","因为=because",
            "所以=so","但=but","但是=but","可是=but","一=one / a","二=two","三=three",
            "第=(ordinal)","上=on / up","下=down / under","里=in","中=in / among","时=when / time",
            "后=after","前=before","说=say","做=do","去=go","来=come","看=look",
            "想=think","知道=know","怎样=how","怎么=how","什么=what","为什么=why",
            "谁=who","哪=which","多=many / much","少=few","好=good","大=big","小=small",
            "人=person","事=matter","话=words","请=please","请读=please read",
            "读=read","见=see","段=paragraph","节=verse","章=chapter",
            "耶和华=Jehovah","上帝=God","耶稣=Jesus","基督=Christ","圣经=Bible",
            "弟兄=brother(s)","姐妹=sister(s)","会众=congregation","长老=elder",
            "王国=Kingdom","撒但=Satan","门徒=disciple","使徒=apostle",
            "唱诗=song","首=(measure: song)","年=year","月=month","日=day","天=day / heaven",
            "号=number","岁=years old","次=time(s)","位=(measure: person)","篇=(measure: article)",
            "件=(measure: matter)","种=kind","本=this / (measure: book)","条=(measure)","些=some","每=each","各=each",
            "该=should","被=(passive)","将=will","曾=once","已=already","即=namely",
            "则=then","乃=is","亦=also","皆=all","其中=among them","以及=and","属于=belong to",
            "身上=on / from (someone)","和睦=peace","关于=about","大家庭=big family","什么事=what happened"
        };
        for (String s : g) {
            // Each pair splits at its first '=', so the gloss text may contain '=' but the key may
            // not.
            int i = s.indexOf('='); GLOSS.put(s.substring(0, i), s.substring(i + 1));
        }
    }

    /**
     * Reads 'word<TAB>count' lines, skipping comment lines and lines without exactly two columns;
     * a non-numeric count throws NumberFormatException out of load.
     */
    private void loadCounts() throws IOException {
        try (InputStream in = Cedict.class.getResourceAsStream("/jce/word-counts.txt")) {
            if (in == null) return;
            BufferedReader r = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                String[] kv = line.split("\t");
                if (line.startsWith("#") || kv.length != 2) continue;
                int n = Integer.parseInt(kv[1].trim());
                counts.put(kv[0], n); countTotal += n;
            }
        }
    }

    /** Viterbi: maximize sum log P(word); words of 2+ chars must be counted, in CC-CEDICT
     *  or fixed words. Falls back to max-match when there are no counts. */
    public List<String> segment(String run) {
        // Without counts, the probabilities below would divide by zero, so greedy matching is used
        // instead.
        if (countTotal <= 0) return maxMatch(run);
        int n = run.length();
        // best[j] is the highest log-probability of any segmentation of the first j chars, and
        // len[j] is the length of that segmentation's last word; best[0]=0 stands for the empty
        // prefix.
        double[] best = new double[n + 1];
        int[] len = new int[n + 1];
        Arrays.fill(best, Double.NEGATIVE_INFINITY);
        best[0] = 0;
        for (int j = 1; j <= n; j++)
            for (int l = 1; l <= Math.min(maxLen, j); l++) {
                // Skips lengths whose start position was never reached; in practice every position
                // is reached because single characters always receive a score.
                if (best[j - l] == Double.NEGATIVE_INFINITY) continue;
                String w = run.substring(j - l, j);
                if (l > 1 && split.contains(w)) continue; // user split: charwise
                Integer c = counts.get(w);
                double v;
                // Fixed words get a floor count of 5, so a user-added word without corpus data
                // still beats splitting it. With countTotal 1000, a fixed word scores
                // log(0.005)≈-5.3, while two uncounted single chars score 2·log(0.00005)≈-19.8.
                if (fixedPy.containsKey(w)) v = Math.max(c == null ? 0 : c, 5);
                else if (c != null) v = c;
                else if (l > 1 && map.containsKey(w)) v = 0.5; // uncounted dictionary word
                else if (l == 1) v = 0.05;
                else continue;
                // Log-probabilities are added rather than raw probabilities multiplied, which
                // would underflow on long runs; a longer word wins when its one probability beats
                // the product of its pieces.
                double s = best[j - l] + Math.log(v / countTotal);
                // Strict > keeps the shortest length on a tie, since l grows in the inner loop.
                if (s > best[j]) { best[j] = s; len[j] = l; }
            }
        LinkedList<String> out = new LinkedList<>();
        // Walks back from the end using the stored last-word lengths; len[j] is at least 1 for
        // every j>0, so the loop ends, and an empty run yields an empty list.
        for (int j = n; j > 0; j -= len[j]) out.addFirst(run.substring(j - len[j], j));
        return out;
    }

    /**
     * Greedy longest match from both ends; each step shrinks the candidate until it is known or
     * one char long, so single chars are always accepted.
     */
    private List<String> maxMatch(String run) {
        List<String> fwd = new ArrayList<>(), bwd = new ArrayList<>();
        for (int i = 0; i < run.length(); ) {
            int len = Math.min(maxLen, run.length() - i);
            while (len > 1 && !known(run.substring(i, i + len))) len--;
            fwd.add(run.substring(i, i + len)); i += len;
        }
        for (int j = run.length(); j > 0; ) {
            int len = Math.min(maxLen, j);
            while (len > 1 && !known(run.substring(j - len, j))) len--;
            bwd.add(0, run.substring(j - len, j)); j -= len;
        }
        // Prefers fewer words, then fewer single-char words, and forward on a full tie. If both
        // give 3 words but forward has 2 singles and backward 1, backward wins.
        if (fwd.size() != bwd.size()) return fwd.size() < bwd.size() ? fwd : bwd;
        return singles(fwd) <= singles(bwd) ? fwd : bwd;
    }

    private static int singles(List<String> l) {
        int n = 0; for (String s : l) if (s.length() == 1) n++; return n;
    }

    // One pick rule for pinyin and gloss alike.
    private Entry pick(String w) {
        List<Entry> es = map.get(w);
        if (es == null || es.isEmpty()) return null;
        // Preferred readings apply only to single characters; if no entry has that reading, the
        // scoring below decides.
        String pref = w.length() == 1 ? PREFER.get(w) : null;
        if (pref != null) for (Entry e : es) if (e.pinyin.equalsIgnoreCase(pref)) return e;
        Entry best = null; int bestScore = Integer.MIN_VALUE;
        for (Entry e : es) {
            // Score starts as the number of senses, so an entry with more meanings wins. An
            // ordinary 3-sense entry scores 3, while a 1-sense 'surname ...' entry with
            // capitalized pinyin scores 1-20-10=-29 for a single char.
            int score = e.defs.length;
            String d0 = e.defs[0].toLowerCase();
            if (d0.startsWith("surname") || d0.startsWith("variant of")
                || d0.startsWith("old variant") || d0.startsWith("used in")
                || d0.startsWith("see ") || d0.startsWith("archaic"))
                score -= 20;
            // CC-CEDICT names are capitalized; a name is the fallback LAST.
            if (e.isName()) score -= w.length() == 1 ? 10 : 30;
            // Strict > keeps the earliest entry in file order on equal scores.
            if (score > bestScore) { bestScore = score; best = e; }
        }
        return best;
    }

    /**
     * Returns numbered syllables from the picked entry when the whole form is in the dictionary,
     * else the joined syllables of its dictionary max-match parts. It returns null as soon as any
     * part has no entry, even a single char. Fixed pinyin is not consulted here; pinyinFor applies
     * it afterwards.
     */
    public List<String> numbered(String w) {
        Entry e = pick(w);
        if (e != null) return Pinyin.split(e.pinyin);
        List<String> out = new ArrayList<>();
        for (String part : segmentDict(w)) {
            Entry pe = pick(part);
            if (pe == null) return null;
            out.addAll(Pinyin.split(pe.pinyin));
        }
        return out;
    }

    /** Pinyin per word, with 不 and 一 tone sandhi applied across word boundaries. */
    public List<String> pinyinFor(List<String> words) {
        // syl holds one syllable list per word, or null where numbered found nothing; such words
        // add no syllables to flat and get an empty string in the result.
        List<List<String>> syl = new ArrayList<>();
        for (String w : words) syl.add(numbered(w));
        // flatten the syllables so sandhi can look at the next word
        List<String> flat = new ArrayList<>(); List<int[]> pos = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            List<String> s = syl.get(i);
            if (s == null) continue;
            // pos maps each flat syllable back to its word index and its syllable index k within
            // that word.
            for (int k = 0; k < s.size(); k++) { flat.add(s.get(k)); pos.add(new int[]{i, k}); }
        }
        for (int f = 0; f < flat.size(); f++) {
            int wi = pos.get(f)[0], k = pos.get(f)[1];
            String w = words.get(wi);
            // k doubles as a character index into the word, which assumes one syllable per
            // character; a syllable beyond the word's length is left untouched.
            if (k >= w.length()) continue;
            char ch = w.charAt(k);
            String cur = flat.get(f).toLowerCase();
            // Sandhi looks only at the very next syllable, and only when it belongs to the same
            // word or the next one. A syllable-less word in between breaks adjacency, because the
            // word indexes then differ by 2.
            boolean nextSameRun = (f + 1 < flat.size()) && adjacent(words, pos.get(f), pos.get(f + 1));
            int nextTone = nextSameRun ? Pinyin.tone(flat.get(f + 1)) : 0;
            // 不 before a fourth tone becomes bu2, for example bu4 shi4 becomes bu2 shi4.
            if (ch == '不' && cur.startsWith("bu") && nextTone == 4) flat.set(f, "bu2");
            // 第一 ordinal — its yi1 is NOT sandhi-shifted.
            if (ch == '一' && cur.startsWith("yi") && nextSameRun) {
                // An ordinal is detected when 第 precedes 一 inside the same word or ends the
                // previous word.
                boolean ordinal = k > 0 && w.charAt(k - 1) == '第'
                    || (wi > 0 && k == 0 && words.get(wi - 1).endsWith("第"));
                // 一 becomes yi2 before a fourth tone and yi4 before tones 1 to 3, and keeps its
                // reading for any other tone value. So yi1 ge4 becomes yi2 ge4, and yi1 tian1
                // becomes yi4 tian1.
                if (!ordinal)
                    flat.set(f, nextTone == 4 ? "yi2" : (nextTone >= 1 && nextTone <= 3 ? "yi4" : flat.get(f)));
            }
        }
        List<String> out = new ArrayList<>();
        // f walks flat in step with the words; every word's syllables must be skipped, including a
        // fixed word's, or later words would read a neighbour's syllables.
        for (int f = 0, i = 0; i < words.size(); i++) {
            List<String> s = syl.get(i);
            String fixed = fixedPy.get(words.get(i));
            if (fixed != null) {
                if (s != null) f += s.size(); // keep flat in sync
                // Proper names keep their capital; ordinary fixes are
                // written as lowercase accented syllables (xiānghù) and must stay so.
                out.add(looksLikeName(words.get(i)) ? fixed : fixed.toLowerCase(Locale.ROOT));
                continue;
            }
            // An unreadable word still adds one entry, so the result stays aligned index for index
            // with words.
            if (s == null) { out.add(""); continue; }
            // Copies the slice, so Pinyin.word receives its own list rather than a view into flat.
            List<String> mine = new ArrayList<>(flat.subList(f, f + s.size()));
            f += s.size();
            out.add(Pinyin.word(mine));
        }
        // Every word, fixed or computed, then passes through Pinyin.names.
        out.replaceAll(Pinyin::names);
        return out;
    }

    /**
     * Decides whether fixed pinyin keeps its capitals. A dictionary form is a name when its picked
     * entry has capitalized pinyin, and a fixed form with lowercase pinyin is not. Any other form
     * is a name when its dictionary split holds a single char with no curated gloss, such as a
     * surname plus a one-char given name.
     */
    private boolean looksLikeName(String w) {
        if (map.containsKey(w)) {                        // dictionary name (CC-CEDICT marks them)
            Entry e = pick(w);
            return e != null && e.isName();
        }
        String fixed = fixedPy.get(w);                   // capitalized user/loaded fix
        if (fixed != null && !fixed.isEmpty() && Character.isLowerCase(fixed.charAt(0)))
            return false;
        for (String p : segmentDict(w))                  // surname + single-char given name
            if (p.length() == 1 && !GLOSS.containsKey(p)) return true;
        return false;
    }

    /**
     * Dictionary-only greedy forward match: fixed words and counts are ignored, so every part
     * either has a CC-CEDICT entry or is a single char.
     */
    private List<String> segmentDict(String run) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < run.length(); ) {
            int len = Math.min(maxLen, run.length() - i);
            while (len > 1 && !map.containsKey(run.substring(i, i + len))) len--;
            out.add(run.substring(i, i + len)); i += len;
        }
        return out;
    }

    /**
     * Only word indexes are compared, so any two syllables of one word, or of consecutive words,
     * count as adjacent.
     */
    private static boolean adjacent(List<String> words, int[] a, int[] b) {
        // same word or the following one
        return a[0] == b[0] || (b[0] == a[0] + 1);
    }

    /**
     * Tries sources in a fixed order and returns the first hit: curated gloss, Bible book name and
     * word-list gloss. Then come the picked dictionary entry, a compound built from parts, a
     * compound for a lowercase fixed word, and finally the pronunciation.
     */
    public String gloss(String w) {
        // Curated minimal glosses first, then Bible books and extra word-list entries.
        String g = GLOSS.get(w);
        if (g != null) return g;
        int book = BibleBooks.number(w);
        if (book > 0) return BibleBooks.EN[book - 1];
        String extra = extraEn.get(w);
        if (extra != null) return extra;
        Entry e = pick(w);
        if (e != null) return clean(e);
        // compounds: segment and gloss the PARTS when all are known
        List<String> parts = segmentDict(w);
        // A compound is glossed from its parts only when it splits into 2 or 3 pieces and every
        // single-char piece has a curated gloss.
        boolean allWords = parts.size() > 1 && parts.size() <= 3;
        for (String p : parts) if (p.length() == 1 && !GLOSS.containsKey(p)) allWords = false;
        if (allWords) {
            StringBuilder sb = new StringBuilder();
            for (String p : parts) {
                Entry pe = pick(p);
                String pg = GLOSS.containsKey(p) ? GLOSS.get(p)
                    : (pe != null ? clean(pe) : "");
                if (pg.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                // Only the first alternative of each part is kept, so '在=in / at' contributes
                // 'in'.
                sb.append(pg.split(" / ")[0]);
            }
            // If every part gave an empty gloss, control falls through to the next source.
            if (sb.length() > 0) return sb.toString();
        }
        // Lowercase fixed pinyin = an ordinary word: a compound can remain one
        // "word" for practice while its parts have meanings.
        String fixed = fixedPy.get(w);
        // Unlike the block above, this one has no limit on part count or single chars, because
        // lowercase fixed pinyin already marks the form as an ordinary word.
        if (fixed != null && !fixed.isEmpty() && Character.isLowerCase(fixed.charAt(0))) {
            StringBuilder sb = new StringBuilder();
            for (String p : segmentDict(w)) {
                String pg = GLOSS.containsKey(p) ? GLOSS.get(p)
                    : (pick(p) != null ? clean(pick(p)) : "");
                if (pg.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(pg.split(" / ")[0]);
            }
            if (sb.length() > 0) return sb.toString();
        }
        // Last resort is the pronunciation, which is an empty string when neither fixed pinyin nor
        // syllables are available.
        return pinyinGloss(w);
    }

    /** Pronunciation fallback for a reading: fixed pinyin, then the dictionary. */
    private String pinyinGloss(String w) {
        // Fixed pinyin wins over dictionary syllables, as in pinyinFor, but no sandhi is applied
        // here.
        String fixed = fixedPy.get(w);
        if (fixed != null) return Pinyin.capitalize(fixed);
        List<String> py = numbered(w);
        return py == null ? "" : Pinyin.capitalize(Pinyin.word(py));
    }

    /** A saved gloss that is ONLY a pronunciation or a raw |-/[pinyin]-pointer gets replaced:
     *  returns the current gloss when it differs, else null (leave it alone). */
    public String betterGloss(String w, String saved) {
        // A saved gloss counts as a raw pointer when it contains '|' or a bracket opening with
        // letters and then a tone digit, as in 'variant of 着[zhe5]'.
        boolean pointer = saved != null &&
            (saved.contains("|") || saved.matches(".*\\[[a-zA-Z:]+\\d.*"));
        // Any other saved text is left alone unless it equals the current pronunciation fallback.
        if (saved == null || (!pointer && !saved.equals(pinyinGloss(w)))) return null;
        String now = gloss(w);
        // Also returns null when the current gloss is the same text, so callers rewrite only on a
        // real change.
        return now.equals(saved) ? null : now;
    }

    /** Corpus count of a word, 0 if it was not counted. */
    public int count(String w) { Integer c = counts.get(w); return c == null ? 0 : c; }

    /** ALL senses across homographs, following cross-references. Proper-name entries
     *  are skipped when an ordinary entry exists. */
    public List<String> senses(String w) {
        List<String> out = new ArrayList<>();
        // Curated forms return an empty list, so callers get no competing senses for them.
        if (GLOSS.containsKey(w) || extraEn.containsKey(w)
            || BibleBooks.number(w) > 0) return out; // curated forms have single truth
        List<Entry> es = map.get(w); if (es == null) return out;
        // Name entries are dropped only when at least one non-name entry exists; a form with only
        // name entries still lists them.
        boolean ordinary = es.stream().anyMatch(e -> !e.isName());
        for (Entry e : es) {
            if (ordinary && e.isName()) continue; // proper-name homographs are noise
            addSenses(e, out, 0);
        }
        return out;
    }
    /**
     * Appends the cleaned senses of one entry in order, without duplicates. A cross-reference is
     * replaced by the target's senses, followed at most two levels deep, and a self-reference is
     * skipped.
     */
    private void addSenses(Entry e, List<String> out, int depth) {
        for (String d : e.defs) {
            String s = d.trim(), l = s.toLowerCase();
            Matcher m = REF.matcher(s);
            if (m.find()) { // cross-reference: read the target's senses directly
                Entry t = pick(m.group(1));
                if (t != null && t != e && depth < 2) addSenses(t, out, depth + 1);
                continue;
            }
            // Surname, classifier and usage notes are not senses for practice and are dropped.
            if (l.startsWith("surname") || l.startsWith("cl:")
                || l.startsWith("used in") || l.startsWith("also pr.")
                || l.startsWith("(old)") || l.startsWith("archaic")) continue;
            // Strips 'trad|' prefixes, bracketed pinyin and parenthetical notes, then collapses
            // spaces; 'to hold (in one's hand)' becomes 'to hold', which clip reduces to 'hold'.
            s = s.replaceAll("[^\\s|\\[]+\\|", "").replaceAll("\\[[^\\]]*\\]", "")
                .replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ");
            // Each part between semicolons becomes a separate sense after clipping and shortening.
            for (String one : s.split(";")) {
                String c = shorten(clip(one));
                if (!c.isEmpty() && !out.contains(c)) out.add(c);
            }
        }
    }
    /** A sense that runs long cuts at its first comma ("thesis argument, proposition"
     *  → "thesis argument"), else at a word boundary with an ellipsis. */
    private static String shorten(String s) {
        // A 40-char sense with its first comma at index 10 is cut to those 10 chars. With no comma
        // at index 4 to 27, it is cut to 28 chars, the trailing partial word is dropped, and '…'
        // is appended.
        if (s.length() <= 28) return s;
        int comma = s.indexOf(',');
        if (comma > 3 && comma < 28) return s.substring(0, comma);
        return s.substring(0, 28).replaceAll("\\s+\\S*$", "") + "…";
    }
    private static String clip(String s) {
        // Removes one leading 'to ', 'a ', 'an ' or 'the ', case-sensitively, so 'To ...' stays as
        // it is.
        return s.trim().replaceFirst("^(to |a |an |the )", "").trim();
    }

    /** "to do; to make" → "do" — a short practice gloss: the first usable sense,
     *  else the target of a cross-reference, else the trimmed first definition. */
    private String clean(Entry e) { return clean(e, 0); }
    /**
     * An entry with no usable sense, such as one made only of 'variant of' pointers, falls back to
     * the pointed-to entry for up to three hops. A target gloss that is itself a pointer is
     * rejected.
     */
    private String clean(Entry e, int depth) {
        String s = cleanDefs(e);
        if (s != null) return s;
        if (depth < 3) // every sense is a variant/abbr pointer → follow it
            for (String d : e.defs) {
                Matcher m = REF.matcher(d.trim());
                if (m.find()) {
                    Entry t = pick(m.group(1));
                    if (t != null && t != e) {
                        String g = clean(t, depth + 1);
                        if (!g.isEmpty() && !REF.matcher(g).find()) return g;
                    }
                }
            }
        // When nothing else works, the first definition is stripped the same way and hard-cut at
        // 28 chars, without the word-boundary search that shorten does.
        s = e.defs[0].replaceAll("[^\\s|\\[]+\\|", "")
                     .replaceAll("\\[[^\\]]*\\]", "").replaceAll("\\([^)]*\\)", "")
                     .replaceAll("\\s+", " ").trim();
        return s.length() > 28 ? s.substring(0, 28) + "…" : s;
    }
    /**
     * Returns the first sense that is not a pointer or note, or null when every definition is
     * skipped; 'variant of' is matched anywhere in the text, while other markers match only at the
     * start.
     */
    private static String cleanDefs(Entry e) {
        for (String d : e.defs) {
            String s = d.trim(), l = s.toLowerCase();
            if (l.startsWith("surname") || l.contains("variant of")
                || l.startsWith("contracted form of") || l.startsWith("also pr.")
                || l.startsWith("cl:") || l.startsWith("used in") || l.startsWith("see ")
                || l.startsWith("(old)") || l.startsWith("archaic") || l.startsWith("abbr. for")) continue;
            s = s.replaceAll("[^\\s|\\[]+\\|", "").replaceAll("\\[[^\\]]*\\]", "");
            s = s.replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim();
            String[] senses = s.split(";");
            // Only the second and third senses can replace a first sense over 14 chars. 'carry out
            // an investigation; probe' gives 26-char 'carry out an investigation', and the shorter
            // 'probe' wins.
            String best = clip(senses[0]);
            // Prefer a compact sense when the first one is excessively explanatory.
            if (best.length() > 14)
                for (int k = 1; k < Math.min(3, senses.length); k++) {
                    String c = clip(senses[k]);
                    if (!c.isEmpty() && c.length() < best.length()) best = c;
                }
            s = shorten(best);
            // A definition that cleans to nothing moves on to the next one.
            if (!s.isEmpty()) return s;
        }
        return null;
    }

}
