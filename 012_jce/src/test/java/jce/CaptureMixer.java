/*
 * Test helper: a sound device for machines without one. Registered as a Java Sound mixer for the
 * tests only, it offers a 16-bit mono output line that keeps what is written to it, so a test can
 * see the sound that Speech plays.
 */
package jce;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * One CaptureMixer instance is shared, and every line it hands out appends to the static PLAYED
 * buffer, so sound from all tests in the JVM accumulates there and nothing here clears it.
 */
public final class CaptureMixer implements Mixer {

    /** Everything played so far. */
    public static final ByteArrayOutputStream PLAYED = new ByteArrayOutputStream();
    /** The sample rate of the last line opened. */
    public static volatile float rate;

    /**
     * The mixer name "capture" is what a test selects with the Java Sound property value
     * "providerClass#capture", which makes this mixer the default source of SourceDataLine.
     */
    static final Mixer.Info INFO = new Mixer.Info("capture", "tests", "keeps what is played", "1") { };
    /**
     * Describes the one line offered: signed 16-bit little-endian mono with sample rate and frame
     * rate NOT_SPECIFIED, so a format at any rate with those other properties matches. The buffer
     * sizes of -1 are likewise unspecified.
     */
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2,
                    AudioSystem.NOT_SPECIFIED, false)}, -1, -1);
    /**
     * Kept as a single instance so Provider and AudioSystem always see the same mixer.
     */
    private static final CaptureMixer MIXER = new CaptureMixer();

    public static final class Provider extends MixerProvider {
        @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }
        /**
         * Ignores the requested info and returns the one mixer, since getMixerInfo offers only
         * INFO.
         */
        @Override public Mixer getMixer(Mixer.Info info) { return MIXER; }
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    /**
     * A request is accepted if either description matches the other, not only when LINE matches
     * it, so requests more or less specific than LINE both pass.
     */
    @Override public boolean isLineSupported(Line.Info info) { return LINE.matches(info) || info.matches(LINE); }
    /**
     * Returns a fresh, unopened Out for any info without checking it; AudioSystem is expected to
     * have asked isLineSupported first.
     */
    @Override public Line getLine(Line.Info info) { return new Out(); }
    /**
     * -1 is AudioSystem.NOT_SPECIFIED, meaning no limit on how many lines may be open.
     */
    @Override public int getMaxLines(Line.Info info) { return -1; }
    @Override public Line[] getSourceLines() { return new Line[0]; }
    @Override public Line[] getTargetLines() { return new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { }
    @Override public void unsynchronize(Line[] lines) { }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    @Override public void open() { }
    @Override public void close() { }
    /**
     * The mixer counts as open from the start; its own open and close do nothing.
     */
    @Override public boolean isOpen() { return true; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
    @Override public void addLineListener(LineListener listener) { }
    @Override public void removeLineListener(LineListener listener) { }

    /** The output line. */
    static final class Out implements SourceDataLine {
        private AudioFormat format;
        private boolean open, running;
        private long frames;

        @Override public void open(AudioFormat f, int bufferSize) { open(f); }
        /**
         * Stores the sample rate in the static rate field, so a test can turn the byte count of
         * PLAYED into seconds.
         */
        @Override public void open(AudioFormat f) { format = f; open = true; rate = f.getSampleRate(); }
        @Override public void open() { open = true; }
        /**
         * Locks PLAYED because the playing thread writes while the test thread reads its size. A
         * frame is two bytes (16-bit mono), so 4410 bytes add 2205 frames. All of len is accepted
         * at once, so a writer never waits.
         */
        @Override public int write(byte[] b, int off, int len) {
            synchronized (PLAYED) { PLAYED.write(b, off, len); }
            frames += len / 2;
            return len;
        }
        /**
         * Nothing is held back, so drain has nothing to wait for and returns at once.
         */
        @Override public void drain() { }
        @Override public void flush() { }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        /**
         * A fixed 65536-byte buffer that always reports itself free, so code that writes only what
         * available() allows is never throttled.
         */
        @Override public int getBufferSize() { return 1 << 16; }
        @Override public int available() { return 1 << 16; }
        @Override public int getFramePosition() { return (int) frames; }
        @Override public long getLongFramePosition() { return frames; }
        /**
         * Time position is not tracked and stays 0; only the frame count advances.
         */
        @Override public long getMicrosecondPosition() { return 0; }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return LINE; }
        @Override public void close() { open = false; }
        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }
}
