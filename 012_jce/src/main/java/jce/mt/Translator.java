/*
 * Translates English into Mandarin locally with an encoder and a decoder run through ONNX Runtime.
 * get lazily builds one shared instance from the first model folder that modelDir finds. The
 * constructor reads the piece vocabulary and scores from tokenizer.json and opens both sessions.
 * translate splits the input into lines and sentences. Each sentence then passes through encode
 * (Viterbi segmentation into piece ids), the encoder, beamSearch (one batched decoder run per
 * step), decode (ids back to text) and finally chinesePunctuation. get and translate are
 * synchronized, so the shared sessions and arrays are used by one call at a time.
 */
package jce.mt;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * English → Mandarin, entirely in-process: OPUS-MT en→zh on ONNX Runtime, the
 * tokenizer read straight from tokenizer.json (a Unigram model — Viterbi over
 * the SentencePiece vocabulary).
 */
public final class Translator {

    /** The model folder, or null when none is installed. */
    public static File modelDir() {
        // Candidate folders in priority order: the cjr.mt system property, an "mt" folder beside
        // the jar or class location, then a fixed fallback. Only the encoder file is checked, so a
        // folder missing the decoder or tokenizer is still returned, and the constructor then
        // fails on it.
        java.util.List<File> places = new java.util.ArrayList<>();
        String prop = System.getProperty("cjr.mt");
        if (prop != null) places.add(new File(prop));
        try {
            // If the code source can't be turned into a file, the exception is swallowed and that
            // place is simply skipped.
            File jar = new File(Translator.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            places.add(new File(jar.getParentFile(), "mt"));
        } catch (Exception ignored) { }
        // The development fallback.
        places.add(new File("C:\\Users\\User1\\Java\\build-tools\\"
                + "opus-mt-en-zh"));
        for (File d : places)
            if (new File(d, "encoder_model_quantized.onnx").isFile()) return d;
        return null;
    }

    /**
     * Scans the folders on every call and never loads the model.
     */
    public static boolean available() { return modelDir() != null; }

    private static Translator instance;

    public static synchronized Translator get()
            throws IOException, OrtException {
        // If the constructor throws, instance stays null, so the next call tries again.
        if (instance == null) {
            File d = modelDir();
            if (d == null)
                throw new IOException("The translation model isn't installed "
                        + "with this copy of the program.");
            instance = new Translator(d);
        }
        return instance;
    }

    /**
     * EOS, UNK and PAD are excluded from segmentation. PAD also serves as the decoder's start
     * token and is banned from its output, and LANG is prepended to every encoded input.
     */
    private static final int EOS = 0, UNK = 1, PAD = 65000, LANG = 5;
    /**
     * The word-boundary marker: encode prefixes it to every word, and decode turns it back into a
     * space.
     */
    private static final String SPACE = "▁";

    private final OrtEnvironment env = OrtEnvironment.getEnvironment();
    private final OrtSession encoder, decoder;

    // Unigram vocabulary and the per-piece log-probabilities, indexed by the
    // piece's own id, exactly as the tokenizer file lists them.
    private final java.util.Map<String, Integer> ids = new java.util.HashMap<>();
    /**
     * Indexed by id and including the special entries, so decode can map any id below the
     * vocabulary size.
     */
    private final String[] pieces;
    private final float[] scores;
    /**
     * Length in chars of the longest piece that segmentation may use; it bounds the Viterbi inner
     * loop.
     */
    private int longest;

    private Translator(File dir) throws IOException, OrtException {
        JsonObject tok;
        try (Reader r = Files.newBufferedReader(
                new File(dir, "tokenizer.json").toPath(), StandardCharsets.UTF_8)) {
            tok = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonArray vocab = tok.getAsJsonObject("model").getAsJsonArray("vocab");
        pieces = new String[vocab.size()];
        scores = new float[vocab.size()];
        for (int i = 0; i < vocab.size(); i++) {
            // Each vocabulary entry is a pair of piece and score.
            JsonArray e = vocab.get(i).getAsJsonArray();
            pieces[i] = e.get(0).getAsString();
            // A null score becomes a very low one; the special pieces and the
            // language codes take no part in segmentation.
            JsonElement s = e.get(1);
            scores[i] = s.isJsonNull() ? -100f : s.getAsFloat();
            // Special ids and ">>" pieces still get a piece and a score, but are kept out of ids,
            // so encode can never produce them.
            if (i == EOS || i == UNK || i == PAD
                    || pieces[i].startsWith(">>")) continue;
            ids.put(pieces[i], i);
            longest = Math.max(longest, pieces[i].length());
        }
        OrtSession.SessionOptions o = new OrtSession.SessionOptions();
        // Thread count clamped to 1..4; for example, 2 cores give 2 and 16 cores give 4.
        o.setIntraOpNumThreads(Math.max(1,
                Math.min(4, Runtime.getRuntime().availableProcessors())));
        encoder = env.createSession(
                new File(dir, "encoder_model_quantized.onnx").getPath(), o);
        try {
            decoder = env.createSession(
                    new File(dir, "decoder_model_quantized.onnx").getPath(), o);
        } catch (OrtException | RuntimeException e) {
            encoder.close();
            o.close();
            throw e;
        }
    }

    /** Where one sentence ends and the next begins. */
    private static final java.util.regex.Pattern SENTENCE_END =
            java.util.regex.Pattern.compile("(?<=[.!?;:])([\"”’')]*)\\s+"
                    + "(?=[\"“‘'(]?[A-Z0-9])");

    /**
     * Translate English to Mandarin, sentence by sentence, keeping the
     * source's lines.
     */
    public synchronized String translate(String english) throws OrtException {
        StringBuilder out = new StringBuilder();
        // One output line per source line, with sentences joined without a separator. Because a
        // newline is only written once out is non-empty, leading blank lines vanish, and the final
        // trim drops trailing ones.
        for (String line : english.split("\\r?\\n")) {
            if (out.length() > 0) out.append('\n');
            // SENTENCE_END splits after . ! ? ; or : plus any closing quotes, but only when the
            // next sentence starts with a capital or digit. So "He came. Then left." gives two
            // sentences, while "e.g. the" stays whole.
            for (String s : SENTENCE_END.matcher(line.trim())
                    .replaceAll("$1\n").split("\n")) {
                if (s.isBlank()) continue;
                out.append(sentence(s.trim()));
            }
        }
        return out.toString().trim();
    }

    private String sentence(String s) throws OrtException {
        // The ids are LANG, then the pieces, then EOS.
        long[] src = encode(s);
        int n = src.length, dim;
        float[] hidden;
        try (OnnxTensor in = OnnxTensor.createTensor(env,
                     java.nio.LongBuffer.wrap(src), new long[]{1, n});
             OnnxTensor mask = OnnxTensor.createTensor(env,
                     java.nio.LongBuffer.wrap(ones(n)), new long[]{1, n});
             OrtSession.Result r = encoder.run(java.util.Map.of(
                     "input_ids", in, "attention_mask", mask))) {
            // Output 0 has shape [1, n, dim]. It is copied into a Java array because the tensor is
            // closed when the try block ends.
            OnnxTensor h = (OnnxTensor) r.get(0);
            long[] shape = h.getInfo().getShape();   // [1, n, dim]
            dim = (int) shape[2];
            java.nio.FloatBuffer fb = h.getFloatBuffer();
            hidden = new float[fb.remaining()];
            fb.get(hidden);
        }
        // Room for up to three times the source's tokens plus a few, capped.
        int maxLen = Math.min(256, n * 3 + 10);
        // maxLen is the decoding budget. For example, n = 20 gives min(256, 70) = 70, and n = 100
        // is capped at 256.
        return chinesePunctuation(
                decode(beamSearch(hidden, n, dim, maxLen)), s);
    }

    /**
     * A Chinese sentence wants Chinese punctuation, and the model writes
     * ", ? :" exactly like its English source and leaves the sentence
     * unfinished. Only punctuation next to hanzi (or at the very end) is
     * changed, and a full stop after a digit is kept.
     */
    private static String chinesePunctuation(String zh, String en) {
        StringBuilder sb = new StringBuilder();
        // The two strings correspond by index, so ',' at index 0 maps to '，' and '(' maps to '（'.
        String from = ",?!:;()", to = "，？！：；（）";
        for (int i = 0; i < zh.length(); i++) {
            char c = zh.charAt(i);
            int k = from.indexOf(c);
            // Next to the text rather than to a space: a clause's comma has
            // hanzi up against it, and is exactly the one that should change.
            boolean nearHan = (i > 0 && isHanish(zh.charAt(i - 1)))
                    || (i + 1 < zh.length() && isHanish(zh.charAt(i + 1)))
                    || i == zh.length() - 1;
            // For example, "你好,世界" becomes "你好，世界", while "Hello, world" keeps its comma. The last
            // character always counts as near, and "3.5" keeps its dot because a digit precedes
            // it.
            if (k >= 0 && nearHan) sb.append(to.charAt(k));
            else if (c == '.' && nearHan
                    && (i == 0 || !Character.isDigit(zh.charAt(i - 1))))
                sb.append('。');
            else sb.append(c);
        }
        String out = sb.toString();
        // A stop is added only when the text ends in a Han character, so output already ending in
        // 。, ？ or a Latin word or digit gets nothing more.
        if (!out.isEmpty() && isHanish(out.charAt(out.length() - 1))) {
            // Finish the sentence where the English finished, as a question
            // or an exclamation when that's what it was — and never doubled
            // when the model already wrote a stop.
            String e = en.replaceAll("[\"”’')\\s]+$", "");
            // Trailing quotes, brackets and spaces are stripped before the last mark is read. For
            // example, `Is it?"` gives '?' and therefore "？", and an empty English string gives
            // "。".
            char end = e.isEmpty() ? '.' : e.charAt(e.length() - 1);
            out += end == '?' ? "？" : end == '!' ? "！" : "。";
        }
        return out;
    }

    private static boolean isHanish(char c) {
        // Full-width punctuation such as 。 is in the Common script, so it does not count here.
        return Character.UnicodeScript.of(c)
                == Character.UnicodeScript.HAN;
    }

    private static long[] ones(int n) {
        // An all-ones mask: every position is attended to. Nothing here ever needs padding, since
        // all rows share one length.
        long[] a = new long[n];
        java.util.Arrays.fill(a, 1L);
        return a;
    }

    /**
     * The beam width, and also how many finished hypotheses must exist before the search may stop
     * early.
     */
    private static final int BEAMS = 4;

    /** One live hypothesis: its tokens from the start token on, and its score. */
    private static final class Beam {
        /**
         * toks begins with the PAD start token; score is the summed log-probability.
         */
        final int[] toks; final double score;
        Beam(int[] toks, double score) { this.toks = toks; this.score = score; }
    }

    /**
     * Beam search over the whole set of live hypotheses at once: each step
     * runs the decoder once for all of them.
     */
    private int[] beamSearch(float[] hidden, int n, int dim, int maxLen)
            throws OrtException {
        // The search starts from a single hypothesis holding only the start token, with score 0.
        List<Beam> alive = new ArrayList<>(List.of(
                new Beam(new int[]{PAD}, 0)));
        List<Beam> done = new ArrayList<>();
        for (int step = 0; step < maxLen && !alive.isEmpty(); step++) {
            // Every live beam grows by exactly one token per step, so all share length t and stack
            // into a [b, t] batch. With no cache, the whole prefix is fed through the decoder
            // again at every step.
            int b = alive.size(), t = alive.get(0).toks.length;
            long[] inIds = new long[b * t];
            for (int i = 0; i < b; i++)
                for (int k = 0; k < t; k++)
                    inIds[i * t + k] = alive.get(i).toks[k];
            // Every row of the batch gets its own copy of the encoder state.
            float[] states = new float[b * n * dim];
            // Each of the b rows gets the same n × dim block, laid end to end to form [b, n, dim].
            for (int i = 0; i < b; i++) System.arraycopy(
                    hidden, 0, states, i * n * dim, n * dim);
            int vocab;
            float[] logits;
            try (OnnxTensor ids = OnnxTensor.createTensor(env,
                         java.nio.LongBuffer.wrap(inIds), new long[]{b, t});
                 OnnxTensor enc = OnnxTensor.createTensor(env,
                         java.nio.FloatBuffer.wrap(states),
                         new long[]{b, n, dim});
                 OnnxTensor mask = OnnxTensor.createTensor(env,
                         java.nio.LongBuffer.wrap(ones(b * n)),
                         new long[]{b, n});
                 OrtSession.Result r = decoder.run(java.util.Map.of(
                         "input_ids", ids,
                         "encoder_hidden_states", enc,
                         "encoder_attention_mask", mask))) {
                OnnxTensor l = (OnnxTensor) r.get(0);   // [b, t, vocab]
                vocab = (int) l.getInfo().getShape()[2];
                java.nio.FloatBuffer fb = l.getFloatBuffer();
                logits = new float[fb.remaining()];
                fb.get(logits);
            }
            // The best few continuations of every beam, with their scores.
            List<double[]> cands = new ArrayList<>();
            for (int i = 0; i < b; i++) {
                // Offset of the last position of row i. For example, with t = 3 and i = 1, it is
                // (3 + 2) × vocab.
                int off = (i * t + (t - 1)) * vocab;
                // PAD is set to negative infinity before normalising, so it is never chosen and
                // adds nothing to the sum.
                logits[off + PAD] = Float.NEGATIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                for (int v = 0; v < vocab; v++)
                    max = Math.max(max, logits[off + v]);
                double sum = 0;
                for (int v = 0; v < vocab; v++)
                    sum += Math.exp(logits[off + v] - max);
                // Log-sum-exp with the maximum subtracted keeps exp from overflowing; a token's
                // log-probability is its logit minus logZ.
                double logZ = max + Math.log(sum);
                // The top 8 tokens of each beam are taken, giving up to 8·b candidates scored by
                // cumulative log-probability.
                for (int[] top : top(logits, off, vocab, 8))
                    cands.add(new double[]{i, top[0],
                            alive.get(i).score + logits[off + top[0]] - logZ});
            }
            // Candidates are sorted by cumulative score, best first.
            cands.sort((x, y) -> Double.compare(y[2], x[2]));
            List<Beam> next = new ArrayList<>();
            for (double[] c : cands) {
                Beam from = alive.get((int) c[0]);
                int tok = (int) c[1];
                // EOS candidates go into done even when next is already full. The stored average
                // divides by the prefix length, which does not count EOS.
                if (tok == EOS) {
                    // Finished ones are ranked by average score, so a short
                    // answer can't win by simply reaching EOS first.
                    done.add(new Beam(from.toks,
                            c[2] / from.toks.length));
                } else {
                    // Only the first BEAMS non-EOS candidates survive, and several of them may
                    // extend the same parent.
                    if (next.size() < BEAMS) {
                        int[] toks = java.util.Arrays.copyOf(
                                from.toks, from.toks.length + 1);
                        toks[toks.length - 1] = tok;
                        next.add(new Beam(toks, c[2]));
                    }
                }
                // Once both lists are full, the remaining lower-scored candidates cannot change
                // anything.
                if (next.size() >= BEAMS && done.size() >= BEAMS) break;
            }
            alive = next;
            // A hypothesis that has ended and still out-ranks every live one
            // has won.
            if (done.size() >= BEAMS) {
                double bestDone = done.stream().mapToDouble(d -> d.score)
                        .max().orElse(Double.NEGATIVE_INFINITY);
                double bestAlive = alive.stream()
                        .mapToDouble(a -> a.score / a.toks.length).max()
                        .orElse(Double.NEGATIVE_INFINITY);
                // Both sides are compared on per-token average score.
                if (bestDone >= bestAlive) break;
            }
        }
        Beam best = null;
        // done is ranked by average, while the fallback over alive uses raw sums, which is fair
        // only because alive beams share one length.
        for (Beam d : done) if (best == null || d.score > best.score) best = d;
        if (best == null)   // never ended within the budget: take the best begun
            for (Beam a : alive)
                if (best == null || a.score > best.score) best = a;
        // An empty array results only when done and alive are both empty.
        return best == null ? new int[0] : best.toks;
    }

    /** The ids of the k most likely tokens at one position, best first. */
    private static java.util.List<int[]> top(float[] logits, int off,
            int vocab, int k) {
        // best holds token ids kept in descending logit order, with -1 marking an empty slot.
        int[] best = new int[k];
        java.util.Arrays.fill(best, -1);
        for (int v = 0; v < vocab; v++) {
            float x = logits[off + v];
            // Once the list is full, a value no greater than the current k-th is skipped, so on
            // ties the lower id is kept.
            if (best[k - 1] >= 0 && x <= logits[off + best[k - 1]]) continue;
            int j = k - 1;
            // Insertion step: weaker entries shift down one slot until x finds its place.
            while (j > 0 && (best[j - 1] < 0
                    || x > logits[off + best[j - 1]])) {
                best[j] = best[j - 1];
                j--;
            }
            best[j] = v;
        }
        java.util.List<int[]> out = new java.util.ArrayList<>();
        // Each id is wrapped in a one-element array. Fewer than k come back only when vocab is
        // smaller than k.
        for (int v : best) if (v >= 0) out.add(new int[]{v});
        return out;
    }

    /** Words → ▁ pieces → Viterbi segmentation. */
    long[] encode(String text) {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        out.add(LANG);
        // NFKC folds compatibility forms, for example the full-width "Ａ" into "A", before
        // splitting.
        String norm = java.text.Normalizer.normalize(text,
                java.text.Normalizer.Form.NFKC);
        // Each whitespace-separated word, prefixed with the marker, is segmented on its own.
        for (String word : norm.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            pieces(SPACE + word, out);
        }
        // Keeps the first 400 ids, LANG included, so the input never exceeds 401 ids once EOS is
        // appended.
        if (out.size() > 400) out = out.subList(0, 400);   // cap the input length
        out.add(EOS);
        long[] a = new long[out.size()];
        for (int i = 0; i < a.length; i++) a[i] = out.get(i);
        return a;
    }

    /** Best segmentation of one ▁word by the Unigram model (Viterbi). */
    private void pieces(String w, java.util.List<Integer> out) {
        int n = w.length();
        // best[j] is the highest total score for segmenting the first j chars; from and id are
        // back-pointers.
        double[] best = new double[n + 1];
        int[] from = new int[n + 1], id = new int[n + 1];
        java.util.Arrays.fill(best, Double.NEGATIVE_INFINITY);
        best[0] = 0;
        for (int i = 0; i < n; i++) {
            // Unreachable positions are skipped, such as the low half of a surrogate pair that the
            // fallback stepped over.
            if (best[i] == Double.NEGATIVE_INFINITY) continue;
            boolean any = false;
            for (int j = i + 1; j <= Math.min(n, i + longest); j++) {
                Integer p = ids.get(w.substring(i, j));
                if (p == null) continue;
                // any records whether a one-char piece exists at i. Without one, the fallback
                // below makes sure the next code point is still reachable.
                any |= j == i + 1;
                double s = best[i] + scores[p];
                if (s > best[j]) {
                    best[j] = s; from[j] = i; id[j] = p;
                }
            }
            if (!any) {   // a character the vocabulary doesn't carry
                int j = i + Character.charCount(w.codePointAt(i));
                // A -20 step over one code point as UNK guarantees best[n] is always reached, so
                // the backtrack ends at 0.
                double s = best[i] - 20;   // far below any real piece
                if (s > best[j]) {
                    best[j] = s; from[j] = i; id[j] = UNK;
                }
            }
        }
        java.util.List<Integer> rev = new java.util.ArrayList<>();
        // Walks the back-pointers from n to 0, collecting ids in reverse, then appends them in
        // reading order.
        for (int j = n; j > 0; j = from[j]) rev.add(id[j]);
        for (int k = rev.size() - 1; k >= 0; k--) out.add(rev.get(k));
    }

    /**
     * Removes any whitespace run that touches a Han character or listed full-width punctuation on
     * either side. For example, "我 爱 Java 编程" becomes "我爱Java编程", while spaces between two Latin
     * words stay.
     */
    private static final java.util.regex.Pattern SPACE_NEAR_CHINESE =
            java.util.regex.Pattern.compile("(?<=[\\p{IsHan}，。！？；：、“”‘’（）《》—…])"
                    + "\\s+|\\s+(?=[\\p{IsHan}，。！？；：、“”‘’（）《》—…])");

    private String decode(int[] toks) {
        StringBuilder sb = new StringBuilder();
        for (int t : toks) {
            // Special ids and ids outside the vocabulary are dropped silently.
            if (t == PAD || t == EOS || t == UNK || t >= pieces.length)
                continue;
            sb.append(pieces[t]);
        }
        // Each marker becomes a space, and trim removes the one that leads the first word.
        String s = sb.toString().replace(SPACE, " ").trim();
        // Spaces beside Chinese text and punctuation go.
        return SPACE_NEAR_CHINESE.matcher(s).replaceAll("");
    }
}
