/*
 * Validates and normalizes print settings on construction, so every instance holds 1 to 99 copies
 * and upper-case duplex, paper and orientation values drawn from fixed sets.
 */
package com.evlatra.common.model;

import java.util.Locale;
import java.util.Set;

public record PrintOptions(
        int copies,
        String duplex,
        boolean color,
        String paperSize,
        String orientation
) {
    private static final Set<String> DUPLEX = Set.of("SIMPLEX", "LONG_EDGE", "SHORT_EDGE");
    private static final Set<String> PAPER = Set.of("A4", "A5", "LETTER");
    private static final Set<String> ORIENTATION = Set.of("PORTRAIT", "LANDSCAPE");

    public PrintOptions {
        if (copies < 1 || copies > 99) {
            throw new IllegalArgumentException("copies must be between 1 and 99");
        }
        duplex = normalize(duplex, "SIMPLEX", DUPLEX, "duplex");
        paperSize = normalize(paperSize, "A4", PAPER, "paperSize");
        orientation = normalize(orientation, "PORTRAIT", ORIENTATION, "orientation");
    }

    private static String normalize(String value, String defaultValue, Set<String> allowed, String field) {
        // A null or blank value falls back to the default; " long_edge " becomes "LONG_EDGE".
        // Locale.ROOT keeps the case mapping independent of the platform locale.
        String normalized = value == null || value.isBlank() ? defaultValue : value.trim().toUpperCase(Locale.ROOT);
        if (!allowed.contains(normalized)) {
            // The error quotes the raw input, not the normalized value.
            throw new IllegalArgumentException("unsupported " + field + ": " + value);
        }
        return normalized;
    }

    public static PrintOptions defaults() {
        return new PrintOptions(1, "SIMPLEX", false, "A4", "PORTRAIT");
    }
}
