/*
 * Speaks Chinese text without blocking the caller. say queues work on one daemon thread. That
 * thread first sends the text to a long-lived PowerShell helper. When no voice speaks it, the
 * thread turns the pinyin into numbered syllables, decodes the matching bundled MP3 recordings and
 * plays the joined PCM. The helper's process, pipes and mode are shared static state used from
 * that thread, and mode is volatile so warm can test it from the caller's thread. Once any helper
 * failure sets mode to none, later calls go straight to the recordings. numbered takes the
 * syllable set as an argument, so it works without the resources.
 */
package jce;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Pronounces Chinese. A Chinese Windows voice, reached through a PowerShell
 * helper, is tried first; failing that the bundled syllable recordings are
 * pasted together in tone order. The first time the fallback is used the
 * caller is told once, so it never appears silently.
 */
public final class Speech {
    private Speech() {
    }

    /**
     * One daemon thread runs every request in order, so sentences never overlap and the helper
     * pipe carries one request and reply at a time; as a daemon it does not keep the JVM running.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "speech");
        t.setDaemon(true);
        return t;
    });

    // the Windows helper process, kept alive for the session instead of
    // starting one per sentence
    private static Process helper;
    /**
     * Both pipes belong to the current helper and are replaced whenever start launches a new one.
     */
    private static Writer toHelper;
    private static BufferedReader fromHelper;
    /**
     * Set only by start, from the READY line, or to none after a failure; once none, windowsVoice
     * returns false at once for the rest of the session.
     */
    private static volatile String mode; // null = unknown; winrt/sapi/none
    /**
     * Read and written only on the worker thread, so the fallback notice is given at most once per
     * session.
     */
    private static boolean told;
    /**
     * Set once the shutdown hook is registered, so relaunches of the helper add no further hooks.
     */
    private static boolean hooked;
    /**
     * Filled lazily by known(); syllables reads the field directly only after calling known().
     */
    private static Set<String> known;
    // tone-marked vowels, four tones each, in the order of "aeiouv"
    private static final String MARKED = "\u0101\u00e1\u01ce\u00e0\u0113\u00e9\u011b\u00e8\u012b\u00ed\u01d0\u00ec\u014d\u00f3\u01d2\u00f2\u016b\u00fa\u01d4\u00f9\u01d6\u01d8\u01da\u01dc";

    /** Speak; {@code note} is told about problems and the first fallback. */
    public static void say(String chinese, String pinyin, Consumer<String> note) {
        if (chinese == null || chinese.isBlank())
            return;
        // The caller returns at once; playback and any failure happen on the worker, and an
        // exception from either path reaches note rather than the caller.
        worker.submit(() -> {
            try {
                if (windowsVoice(chinese))
                    return;
                if (!told && note != null) {
                    told = true;
                    note.accept("This PC has no Chinese voice, so recorded syllables are used."
                            + " For smoother speech, add Chinese (Simplified) speech in Windows"
                            + " Settings \u2192 Time & language \u2192 Speech.");
                }
                // pinyin may be null here; numbered then yields no syllables and nothing plays.
                syllables(pinyin);
            } catch (Exception e) {
                if (note != null)
                    note.accept("Couldn't say " + chinese + ": " + e.getMessage());
            }
        });
    }

    /** Start the helper now, so the first sentence doesn't wait for it. */
    public static void warm() {
        // Once the mode is known, whether a voice or none, there is nothing to warm.
        if (mode != null)
            return;
        worker.submit(() -> {
            try {
                // Checked again on the worker, since a say queued earlier may already have started
                // the helper.
                if (mode != null || helper != null && helper.isAlive())
                    return;
                start();
            } catch (Exception e) {
                // A missing script or a failed launch means no Windows voice for the session.
                mode = "none";
            }
        });
    }

    /**
     * Returns true only when the helper replies with a line starting with DONE; false sends say to
     * the recordings. A dead helper is restarted first, so a helper that exits is relaunched on
     * the next sentence as long as mode isn't none.
     */
    private static boolean windowsVoice(String text) {
        if ("none".equals(mode))
            return false;
        try {
            if (helper == null || !helper.isAlive())
                start();
            // start may report a mode other than winrt or sapi, such as none, and then nothing is
            // written.
            if (!"winrt".equals(mode) && !"sapi".equals(mode))
                return false;
            // base64 so newlines and quotes survive the pipe
            toHelper.write(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\n");
            toHelper.flush();
            // Blocks until the helper answers this one request; null means the helper closed its
            // output.
            String r = fromHelper.readLine();
            return r != null && r.startsWith("DONE");
        } catch (Exception e) {
            // Any pipe or launch error turns the voice off for good and stops the helper, so later
            // sentences go straight to the recordings.
            mode = "none";
            if (helper != null)
                helper.destroy();
            return false;
        }
    }

    /**
     * Launches the bundled speak.ps1 script and blocks until it announces which voice it found.
     */
    private static void start() throws Exception {
        String script;
        try (InputStream in = Speech.class.getResourceAsStream("speak.ps1")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // PowerShell's -EncodedCommand takes base64 of UTF-16LE text, so the whole script is
        // passed without quoting or a temporary file.
        String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
        ProcessBuilder pb = new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive",
                "-ExecutionPolicy", "Bypass", "-EncodedCommand", encoded);
        // Discarding stderr means an unread error pipe can never fill up and stall the helper.
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        // The previous helper's pipes are closed before new ones replace them.
        try {
            if (toHelper != null)
                toHelper.close();
        } catch (Exception e) {
            // the old helper is gone; nothing more to release
        }
        try {
            if (fromHelper != null)
                fromHelper.close();
        } catch (Exception e) {
            // the old helper is gone; nothing more to release
        }
        helper = pb.start();
        // Only base64 text is ever sent, so ASCII covers it.
        toHelper = new OutputStreamWriter(helper.getOutputStream(), StandardCharsets.US_ASCII);
        fromHelper = new BufferedReader(
                new InputStreamReader(helper.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Lines before READY are skipped; if the helper exits first, readLine returns null and the
        // mode becomes none.
        do {
            line = fromHelper.readLine(); // first: "READY winrt|sapi|none"
        } while (line != null && !line.startsWith("READY"));
        // For example "READY sapi" gives the mode sapi.
        mode = line == null ? "none" : line.substring(5).trim();
        if ("none".equals(mode))
            helper.destroy();
        // The hook reads the field when the JVM exits, so it stops whichever helper is current
        // then.
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (helper != null)
                    helper.destroy();
            }));
        }
    }

    /** Numbered-pinyin names of the bundled recordings ("ta1","hao3"…). */
    private static synchronized Set<String> known() throws Exception {
        // Loaded once; synchronized so two first calls can't build it together. Blank lines are
        // skipped and entries trimmed, which also drops a trailing carriage return.
        if (known == null) {
            known = new HashSet<>();
            try (InputStream in = Speech.class.getResourceAsStream("syl/index.txt")) {
                for (String s : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                    if (!s.isBlank())
                        known.add(s.trim());
            }
        }
        return known;
    }

    // ── the recorded fallback: each cmn-*.mp3 is decoded (jlayer) and the PCM
    // pasted together, with leading/trailing quiet dropped
    private static void syllables(String pinyin) throws Exception {
        // Syllables come back numbered, like hao3 or de5, and only with bases that appear in the
        // index.
        List<String> syl = numbered(pinyin, known());
        if (syl.isEmpty())
            return;
        List<short[]> parts = new ArrayList<>();
        float rate = 0;
        for (String s : syl) {
            // no neutral-tone recording: fall back to tone 1, quieter
            String file = s;
            float volume = 1.0f;
            // For example de5 with no de5 recording plays de1 at 55% volume; a syllable still
            // unknown after this is skipped.
            if (!known.contains(file) && file.endsWith("5")) {
                file = file.substring(0, file.length() - 1) + "1";
                volume = 0.55f;
            }
            if (!known.contains(file))
                continue;
            Mp3 m = Mp3.read(Speech.class.getResourceAsStream("syl/cmn-" + file + ".mp3"));
            if (m == null)
                continue;
            // The rate of the last decoded recording is used for the whole buffer, so all
            // recordings are taken to share one sample rate.
            rate = m.rate;
            short[] t = trim(m.pcm, volume);
            parts.add(t);
            // At 24000 Hz this gap is 720 silent samples.
            parts.add(new short[Math.round(m.rate * 0.03f)]); // 30ms between
        }
        if (parts.isEmpty())
            return;
        int n = 0;
        for (short[] p : parts)
            n += p.length;
        // Each sample goes low byte first to match the signed 16-bit little-endian mono format
        // below.
        byte[] pcm = new byte[n * 2];
        int k = 0;
        for (short[] p : parts)
            for (short v : p) {
                pcm[k++] = (byte) v;
                pcm[k++] = (byte) (v >> 8);
            }
        AudioFormat f = new AudioFormat(rate, 16, 1, true, false);
        try (SourceDataLine line = AudioSystem.getSourceDataLine(f)) {
            line.open(f);
            line.start();
            line.write(pcm, 0, pcm.length);
            // drain blocks the worker until the sound has played, so the next queued sentence
            // starts only after this one.
            line.drain();
        }
    }

    /**
     * Finds the first and last samples at or above the loudness limit, keeps 200 samples before
     * and 400 after within bounds, and scales by volume. With a peak of 20000 the limit is 800,
     * and with a peak of 5000 the floor of 300 applies. A clip that never reaches the limit keeps
     * only its final 201 samples, or fewer if shorter.
     */
    private static short[] trim(short[] s, float volume) {
        int peak = 1;
        for (short v : s)
            peak = Math.max(peak, Math.abs(v));
        int limit = Math.max(300, peak / 25); // ~4% of the peak counts as sound
        int a = 0, b = s.length - 1;
        while (a < b && Math.abs(s[a]) < limit)
            a++;
        while (b > a && Math.abs(s[b]) < limit)
            b--;
        // keep a touch of the lead-in and a touch of the tail
        a = Math.max(0, a - 200);
        b = Math.min(s.length - 1, b + 400);
        short[] out = new short[b - a + 1];
        for (int i = 0; i < out.length; i++)
            out[i] = (short) Math.round(s[a + i] * volume);
        return out;
    }

    /**
     * Split pinyin into numbered syllables, taking the longest one known to
     * the bundled set. A match ending in n, g or r gives way to the shorter
     * one when the next letter is a vowel and the shorter one is known too.
     */
    static List<String> numbered(String pinyin, Set<String> known) {
        List<String> out = new ArrayList<>();
        if (pinyin == null)
            return out;
        // NFC joins a vowel and a separate combining mark into one char so MARKED can find it;
        // lower-casing first lets capitals match too.
        String p = Normalizer.normalize(pinyin.toLowerCase(), Normalizer.Form.NFC);
        StringBuilder plain = new StringBuilder();
        List<Integer> tones = new ArrayList<>(); // 0 = no tone mark
        // Each input char adds exactly one char to plain and one tone entry, so tones.get(k)
        // matches plain position k. Marked vowels become their base vowel, ü becomes v, and any
        // non-letter becomes a space that no syllable may cross. For example ǎ sits at index 2 of
        // MARKED and gives a with tone 3.
        for (char c : p.toCharArray()) {
            int idx = MARKED.indexOf(c);
            if (idx >= 0) {
                plain.append("aeiouv".charAt(idx / 4));
                tones.add(idx % 4 + 1);
            } else if (c == 'ü') {
                plain.append('v');
                tones.add(0);
            } else if (c >= 'a' && c <= 'z') {
                plain.append(c);
                tones.add(0);
            } else {
                plain.append(' ');
                tones.add(0);
            }
        }
        String s = plain.toString();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == ' ') {
                i++;
                continue;
            }
            int best = -1;
            // Candidates run from six letters down to one, so the first one accepted is the
            // longest; a base counts as known if any of its five tone numbers is in the set.
            for (int len = Math.min(6, s.length() - i); len >= 1; len--) {
                String cand = s.substring(i, i + len);
                if (cand.indexOf(' ') >= 0 || !has(known, cand))
                    continue;
                // a final n/g/r before a vowel likely starts the next
                // syllable: take the shorter match when it is known
                if (len > 1 && (cand.endsWith("n") || cand.endsWith("g") || cand.endsWith("r"))
                        && i + len < s.length() && "aeiouv".indexOf(s.charAt(i + len)) >= 0
                        && has(known, s.substring(i, i + len - 1)))
                    continue;
                // With fang, fan and gan known, fangan first matches fang, but the next letter a
                // is a vowel and fan is known, so fang is skipped. fan ends in n before g and is
                // kept, giving fan then gan.
                best = len;
                break;
            }
            // A letter that starts no known syllable is skipped on its own.
            if (best < 0) {
                i++;
                continue;
            }
            // the last tone mark in the syllable wins; none means tone 5
            int tone = 5;
            for (int k = i; k < i + best; k++)
                if (tones.get(k) > 0) {
                    tone = tones.get(k);
                }
            // For example nǐ at the start of nǐhǎo becomes ni3.
            out.add(s.substring(i, i + best) + tone);
            i += best;
        }
        return out;
    }

    /**
     * Tone 5 is included so a base with only a neutral-tone recording still counts.
     */
    private static boolean has(Set<String> known, String base) {
        for (int t = 1; t <= 5; t++)
            if (known.contains(base + t))
                return true;
        return false;
    }

    /** An mp3 decoded to mono PCM. */
    private static final class Mp3 {
        short[] pcm;
        float rate;

        /**
         * Returns null for a missing resource or for a file that decodes to no samples; a non-null
         * stream is always closed.
         */
        static Mp3 read(InputStream in) throws Exception {
            if (in == null)
                return null;
            try (InputStream is = in) {
                Bitstream bs = new Bitstream(new BufferedInputStream(is));
                Decoder dec = new Decoder();
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                Mp3 m = new Mp3();
                DataOutputStream out = new DataOutputStream(raw);
                Header h;
                int channels = 1;
                while ((h = bs.readFrame()) != null) {
                    SampleBuffer sb = (SampleBuffer) dec.decodeFrame(h, bs);
                    // Samples in the buffer are interleaved by channel, so stepping by the channel
                    // count picks the first channel; the rate and channel count come from the
                    // latest frame.
                    channels = sb.getChannelCount();
                    m.rate = sb.getSampleFrequency();
                    short[] b = sb.getBuffer();
                    // keep the first channel only
                    for (int i = 0; i < sb.getBufferLength(); i += channels)
                        out.writeShort(b[i]);
                    bs.closeFrame();
                }
                bs.close();
                // DataOutputStream wrote each sample high byte first, so the bytes are joined back
                // in that order, with the low byte masked to stop sign extension.
                byte[] bytes = raw.toByteArray();
                m.pcm = new short[bytes.length / 2];
                for (int i = 0; i < m.pcm.length; i++)
                    m.pcm[i] = (short) ((bytes[2 * i] << 8) | (bytes[2 * i + 1] & 0xff));
                return m.pcm.length == 0 ? null : m;
            }
        }
    }
}
