/*
 * Sends categorized log messages to SLF4J and, once init has opened it, appends them to
 * quantum_debug.log under config/quantum in the game directory. Each call is filtered against a
 * volatile minimum level, sent to SLF4J, then written to the file under a lock with a timestamped
 * prefix. Three flags gate the file: ARMED is set by init and cleared by shutdown, fileEnabled can
 * be switched at runtime, and DISABLED is set after a failed open or write and never cleared.
 * Before init, messages that pass the level still reach SLF4J but not the file.
 */
package com.priviza.quantum.core;

import com.priviza.quantum.platform.PlatformProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;

public final class QuantumLogger {

    /**
     * rank orders the levels: a message is kept when its rank is at or below the minimum's, and
     * OFF at 0 suppresses everything.
     */
    public enum LogLevel {
        OFF (0),
        ERROR(1),
        WARN (2),
        INFO (3),
        DEBUG(4);

        public final int rank;
        LogLevel(int rank) { this.rank = rank; }

        /**
         * Matching trims spaces and ignores case, so " debug " gives DEBUG; null, blank or unknown
         * names give the fallback.
         */
        public static LogLevel parse(String s, LogLevel fallback) {
            if (s == null || s.isBlank()) return fallback;
            try {
                return LogLevel.valueOf(s.trim().toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return fallback;
            }
        }
    }

    private static final org.slf4j.Logger SLF4J = org.slf4j.LoggerFactory.getLogger("Quantum");

    /**
     * Guards writer in write and shutdown; write takes only this lock, not the class monitor that
     * init and shutdown hold.
     */
    private static final java.util.concurrent.locks.ReentrantLock LOCK
            = new java.util.concurrent.locks.ReentrantLock();
    private static final java.util.concurrent.atomic.AtomicBoolean ARMED
            = new java.util.concurrent.atomic.AtomicBoolean(false);

    private static final java.util.concurrent.atomic.AtomicBoolean DISABLED
            = new java.util.concurrent.atomic.AtomicBoolean(false);

    private static volatile LogLevel minLevel = LogLevel.INFO;

    private static final java.util.concurrent.atomic.AtomicBoolean fileEnabled
            = new java.util.concurrent.atomic.AtomicBoolean(true);

    /**
     * Opened only by init and nulled by shutdown; write and shutdown read it under LOCK.
     */
    private static java.io.BufferedWriter writer;
    private static java.nio.file.Path logFile;

    private QuantumLogger() {}

    public static synchronized void init(String version) {
        // A second call is ignored until shutdown clears ARMED.
        if (ARMED.get()) {
            SLF4J.warn("[QUANTUM] init called twice — ignoring second");
            return;
        }

        String legacyDebug = System.getProperty("quantum.debug");
        String levelProp = System.getProperty("quantum.log.level");
        // The older quantum.debug=true switch maps to DEBUG only when quantum.log.level is unset,
        // so an explicit level wins.
        if (levelProp == null && "true".equalsIgnoreCase(legacyDebug)) {
            levelProp = "DEBUG";
        }
        minLevel = LogLevel.parse(levelProp, LogLevel.INFO);

        String fileProp = System.getProperty("quantum.log.file", "true");
        // Any value other than "false", in any case, keeps file logging on.
        fileEnabled.set(!"false".equalsIgnoreCase(fileProp));

        // OFF returns before any file is opened, so writer stays null and no session lines are
        // logged.
        if (minLevel == LogLevel.OFF) {
            ARMED.set(true);   // armed but silent
            SLF4J.warn("[QUANTUM] Logging OFF (-Dquantum.log.level=OFF). All log calls suppressed.");
            return;
        }

        if (fileEnabled.get()) {
            try {
                Path gameDir = PlatformProvider.get().gameDir();
                Path quantumConfigDir = gameDir.resolve("config").resolve("quantum");
                java.nio.file.Files.createDirectories(quantumConfigDir);
                logFile = quantumConfigDir.resolve("quantum_debug.log");
                writer = java.nio.file.Files.newBufferedWriter(
                        logFile,
                        StandardCharsets.UTF_8,
                        java.nio.file.StandardOpenOption.CREATE,
                        java.nio.file.StandardOpenOption.APPEND
                );
            } catch (java.io.IOException | RuntimeException ex) {
                // Failing to create the directory or open the file leaves logging on SLF4J alone
                // for the rest of the session.
                DISABLED.set(true);
                SLF4J.warn("[QUANTUM] Logger file disabled at init ({}: {}) — SLF4J only",
                        ex.getClass().getSimpleName(), ex.getMessage());
            }
        } else {
            DISABLED.set(true);
        }

        // Arming comes after the writer is set, so the session lines below are the first to reach
        // the file.
        ARMED.set(true);
        info("QUANTUM", "=== SESSION START v" + version + " ===");
        info("QUANTUM", "Log level: " + minLevel
                + (levelProp != null ? " (-Dquantum.log.level=" + levelProp + ")" : " (default)"));
        info("QUANTUM", "File logging: " + (fileEnabled.get() && !DISABLED.get()
                ? "enabled at " + (logFile != null ? logFile.toAbsolutePath() : "?")
                : "disabled"));
    }

    public static void info  (String category, String message) { write("INFO",  category, message, null); }
    public static void warn  (String category, String message) { write("WARN",  category, message, null); }
    public static void error (String category, String message) { write("ERROR", category, message, null); }
    public static void error (String category, String message, Throwable t) {
        write("ERROR", category, message, t);
    }
    public static void debug (String category, String message) { write("DEBUG", category, message, null); }

    /**
     * Only the strings passed by the public methods arrive here; anything else, including "INFO",
     * maps to INFO.
     */
    private static LogLevel toEnum(String level) {
        return switch (level) {
            case "ERROR" -> LogLevel.ERROR;
            case "WARN"  -> LogLevel.WARN;
            case "DEBUG" -> LogLevel.DEBUG;
            default      -> LogLevel.INFO;
        };
    }

    private static void write(String level, String category, String message, Throwable t) {
        LogLevel msgLevel = toEnum(level);
        LogLevel currentMin = minLevel;
        // Example: with minimum INFO (rank 3), DEBUG (4) is dropped and WARN (2) passes; the
        // minimum is read once into a local so a concurrent setMinLevel cannot change it
        // mid-check.
        if (currentMin == LogLevel.OFF || msgLevel.rank > currentMin.rank) {
            return;
        }

        String safeMessage = message != null ? message : "(null)";
        final String slf4jLine = "[" + category + "] " + safeMessage;

        switch (level) {
            case "ERROR" -> { if (t != null) SLF4J.error(slf4jLine, t); else SLF4J.error(slf4jLine); }
            case "WARN"  -> SLF4J.warn(slf4jLine);
            case "DEBUG" -> SLF4J.debug(slf4jLine);
            default      -> SLF4J.info(slf4jLine);
        }

        // SLF4J has already received the message, so these gates affect only the file.
        if (!ARMED.get() || !fileEnabled.get() || DISABLED.get()) {
            return;
        }

        LOCK.lock();
        try {
            // writer is null after shutdown or when init never opened it; checking under the lock
            // keeps this from racing with shutdown closing it.
            if (writer == null) {
                return;
            }
            String timestamp = Instant.now().toString();
            String prefix = "[" + timestamp + "] [" + category + "] [" + level + "] ";
            // The -1 limit keeps trailing empty parts, so "a\nb\n" becomes "a", "b" and "" and
            // writes the prefixed first line plus two indented continuation lines.
            String[] lines = safeMessage.split("\\n", -1);
            writer.write(prefix + lines[0]);
            writer.newLine();
            for (int i = 1; i < lines.length; i++) {
                writer.write("    " + lines[i]);
                writer.newLine();
            }
            if (t != null) {
                java.io.StringWriter sw = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(sw));
                for (String line : sw.toString().split("\\n")) {
                    writer.write("    " + line);
                    writer.newLine();
                }
            }
            // Flushing after each message pushes every message to the file even if shutdown never
            // runs.
            writer.flush();
        } catch (java.io.IOException ex) {
            // One failed write turns file logging off for the rest of the session; the message
            // itself already went to SLF4J.
            DISABLED.set(true);
            SLF4J.warn("[QUANTUM] Logger file write failed, disabled for session: {}", ex.getMessage());
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Does nothing unless armed; afterwards ARMED is false, so init can run again.
     */
    public static synchronized void shutdown() {
        if (!ARMED.get()) return;
        try {
            LOCK.lock();
            try {
                // After a write failure the session-end line is skipped; the writer is closed
                // below either way, even if writing that line throws.
                if (writer != null && !DISABLED.get()) {
                    String ts = Instant.now().toString();
                    writer.write("[" + ts + "] [QUANTUM] [INFO] === SESSION END ===");
                    writer.newLine();
                    writer.flush();
                }
            } finally {
                // writer is nulled before the lock is released so any later write returns early,
                // and the close itself happens after unlocking.
                java.io.BufferedWriter w = writer;
                writer = null;
                LOCK.unlock();
                if (w != null) w.close();
            }
        } catch (java.io.IOException ex) {
            SLF4J.warn("[QUANTUM] Logger close failed: {}", ex.getMessage());
        }
        // Also reached when close throws, since that IOException is caught above.
        ARMED.set(false);
    }

    public static boolean isFileLoggingActive() {
        return ARMED.get() && fileEnabled.get() && !DISABLED.get();
    }

    public static java.nio.file.Path getLogFile() {
        return logFile;
    }
    /**
     * A null level is ignored; the new level applies from the next write call.
     */
    public static void setMinLevel(LogLevel level) {
        if (level == null) return;
        LogLevel old = minLevel;
        minLevel = level;
        SLF4J.info("[QUANTUM] Log level changed: {} -> {}", old, level);
    }
    public static LogLevel getMinLevel() {
        return minLevel;
    }
    /**
     * Affects only later writes; turning it on neither opens a writer nor clears DISABLED, so it
     * cannot restore file logging after an open or write failure.
     */
    public static void setFileEnabled(boolean enabled) {
        boolean was = fileEnabled.getAndSet(enabled);
        if (was != enabled) {
            SLF4J.info("[QUANTUM] File logging: {} -> {}", was, enabled);
        }
    }
    public static boolean isFileEnabled() {
        return fileEnabled.get();
    }
}
