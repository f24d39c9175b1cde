/*
 * Static helpers that turn raw text into typed values. They read comma-separated key:value pairs
 * into ordered maps and comma lists into sets, and they parse numbers with a fallback used only
 * when the text is null or empty. trimString caps text length with an ellipsis, and
 * safelyRemoveShutdownHook removes a JVM shutdown hook without failing when the JVM is already
 * exiting.
 */
package io.sentry.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Util {

    /**
     * Private, so no instance can be created outside this class.
     */
    private Util() {
    }

    /**
     * Is the {@code str} empty or null.
     *
     * @param str A String
     * @return Whether the string is {@code null} or 0-length.
     */
    public static boolean isNullOrEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    /**
     * Parses "k1:v1,k2:v2" into a map kept in input order; null or empty input gives an immutable
     * empty map, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseCsv(String raw, String key) {
        final Map<String, String> map;
        if (isNullOrEmpty(raw)) {
            map = Collections.emptyMap();
        } else {
            // String.split drops trailing empty parts, so "a:b," gives one pair. A leading or
            // doubled comma leaves an empty pair, which fails the check below.
            String[] pairs = raw.split(",");
            map = new LinkedHashMap<>();
            for (String pair : pairs) {
                // Each pair must split into exactly two parts, so "a:b:c" or "a:" throws with the
                // key label in the message.
                String[] entry = pair.split(":");
                if (entry.length != 2) {
                    throw new IllegalArgumentException("Invalid " + key + " entry: " + pair);
                }
                // Keys and values are not trimmed, so "a: b" stores the value " b".
                map.put(entry[0], entry[1]);
            }
        }
        return map;
    }

    public static Map<String, String> parseTags(String raw) {
        return parseCsv(raw, "tags");
    }

    public static Map<String, String> parseExtra(String raw) {
        return parseCsv(raw, "extras");
    }

    public static Set<String> parseMdcTags(String raw) {
        Set<String> values;
        if (isNullOrEmpty(raw)) {
            values = Collections.emptySet();
        } else {
            // Duplicates collapse and order is lost; null or empty input gives an immutable empty
            // set.
            values = new HashSet<>(Arrays.asList(raw.split(",")));
        }
        return values;
    }

    public static Integer parseInteger(String raw, Integer defaultValue) {
        // Only null or empty input falls back to the default; blank or non-numeric text throws
        // NumberFormatException.
        return isNullOrEmpty(raw) ? defaultValue : Integer.valueOf(Integer.parseInt(raw));
    }


    public static Long parseLong(String raw, Long defaultValue) {
        // Same rule as parseInteger: only null or empty text falls back, and anything
        // Long.parseLong rejects throws NumberFormatException.
        return isNullOrEmpty(raw) ? defaultValue : Long.valueOf(Long.parseLong(raw));
    }

    public static Double parseDouble(String raw, Double defaultValue) {
        // Unlike the integer parsers, Double.parseDouble ignores surrounding whitespace and also
        // accepts forms such as "1e3" and "NaN".
        return isNullOrEmpty(raw) ? defaultValue : Double.valueOf(Double.parseDouble(raw));
    }

    public static String trimString(String text, int truncateAt) {
        String truncated = null;
        if (text != null) {
            // The result is truncateAt chars including "...": 12 chars cut at 10 keeps 7 plus
            // "...". Longer text needs truncateAt of at least 3.
            truncated = text.length() > truncateAt ? (text.substring(0, truncateAt - 3) + "...") : text;
        }
        return truncated;
    }

    /**
     * Returns false when the JVM is already shutting down; any other IllegalStateException is
     * rethrown.
     */
    public static boolean safelyRemoveShutdownHook(Thread hook) {
        boolean removed;
        try {
            // Returns false when the hook was never registered.
            removed = Runtime.getRuntime().removeShutdownHook(hook);
        } catch (IllegalStateException e) {
            if (e.getMessage().equals("Shutdown in progress")) {
                removed = false;
            } else {
                throw e;
            }
        }
        return removed;
    }
}
