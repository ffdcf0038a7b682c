package com.priviza.quantum.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Rate-limited logging to prevent spam.
 *
 * <p>Use for repeated warnings/errors that would otherwise flood the log.</p>
 */
public class RateLimitedLogger {
    /**
     * One-minute window: after a key has logged once, further calls for it are suppressed until
     * more than this many milliseconds have passed.
     */
    private static final long RATE_LIMIT_MS = 60_000;
    /** key → {first, count, last} */
    private static final ConcurrentHashMap<String, long[]> seen = new ConcurrentHashMap<>();

    /**
     * Returns true if this log should be written, false if suppressed.
     */
    public static boolean shouldLog(String key) {
        // Caps memory at roughly 500 keys by dropping every entry, which also resets all counts
        // and windows at once.
        if (seen.size() > 500) seen.clear();
        long now = System.currentTimeMillis();
        long[] data = seen.computeIfAbsent(key, k -> new long[]{now, 0, 0});
        // Per-key lock so the count increment and the window check-and-set happen together when
        // threads share a key.
        synchronized (data) {
            data[1]++;
            // A last-logged time of zero means this key has never logged, so the first call always
            // passes.
            if (data[2] == 0 || now - data[2] > RATE_LIMIT_MS) {
                data[2] = now;
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a suffix such as " (x7)" counting every call for the key, including suppressed ones,
     * or "" for unknown keys or a single call.
     */
    public static String getCount(String key) {
        long[] data = seen.get(key);
        if (data == null) return "";
        synchronized (data) {
            long count = data[1];
            return count > 1 ? " (x" + count + ")" : "";
        }
    }

    public static void reset() {
        seen.clear();
    }
}
