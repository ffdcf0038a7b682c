/*
 * Loads settings from config/quantum under the platform's game directory: an OpenAI key read from
 * secrets.json and a HUD on/off flag read from config.json. Both are held in static volatile
 * fields so any thread sees the last loaded values. Until load runs, secretsPath and configDir
 * return null and toggleHudEnabled changes the flag only in memory. Each read failure is logged
 * and falls back to empty secrets or HUD enabled instead of throwing. load, reload and
 * toggleHudEnabled are synchronized on the class, so they never interleave.
 */
package com.priviza.quantum.core;

import com.priviza.quantum.platform.PlatformProvider;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class QuantumConfig {

    private static volatile Path configDir;
    private static volatile Path secretsFile;
    private static volatile Path configFile;
    /**
     * Starts empty so secrets() never returns null, whether before load or after any failure.
     */
    private static volatile Secrets secrets = Secrets.empty();
    /**
     * Defaults to true; a failure inside load leaves the previous value in place.
     */
    private static volatile boolean hudEnabled = true;

    private QuantumConfig() {}

    /**
     * toString shows only the key's length, so logging the record does not print the key itself.
     */
    public record Secrets(String openaiApiKey) {

        public static Secrets empty() {
            return new Secrets(null);
        }

        public boolean hasOpenAiKey() {
            // A key counts as present only if it is non-null, not blank and not the placeholder
            // the generated template writes, so a freshly created file reads as having no key.
            return openaiApiKey != null
                    && !openaiApiKey.isBlank()
                    && !openaiApiKey.equals("REPLACE_WITH_YOUR_KEY");
        }

        @Override
        public String toString() {
            return "Secrets[openaiApiKey=" + (openaiApiKey == null ? "null"
                    : "*** (" + openaiApiKey.length() + " chars)") + "]";
        }
    }

    public static synchronized void load() {
        try {
            Path gameDir = PlatformProvider.get().gameDir();
            configDir = gameDir.resolve("config").resolve("quantum");
            secretsFile = configDir.resolve("secrets.json");
            configFile = configDir.resolve("config.json");

            try {
                // If the directory cannot be created, secrets are cleared, hudEnabled keeps its
                // previous value and neither file is touched.
                Files.createDirectories(configDir);
            } catch (IOException ex) {
                QuantumLogger.error("CONFIG", "Could not create config dir at " + configDir
                        + " — config will use defaults", ex);
                secrets = Secrets.empty();
                return;
            }

            // The template is written before reading so a first run leaves a file to edit; reading
            // it then yields the placeholder, which hasOpenAiKey rejects.
            tryEnsureSecretsTemplate();
            secrets = readSecrets();
            hudEnabled = readHudEnabled();

            QuantumLogger.info("CONFIG", "Config loaded. "
                    + (secrets.hasOpenAiKey()
                    ? "OpenAI key present (" + secrets.openaiApiKey().length() + " chars)"
                    : "OpenAI key MISSING — edit " + secretsFile
                    + " to enable LLM features")
                    + " hudEnabled=" + hudEnabled);

        } catch (Exception ex) {
            // Catches anything else from path resolution or reading; only secrets are reset here,
            // while hudEnabled keeps whatever value it had.
            QuantumLogger.error("CONFIG", "Config load failed unexpectedly ("
                    + ex.getClass().getSimpleName() + ") — using empty defaults", ex);
            secrets = Secrets.empty();
        }
    }

    public static synchronized void reload() {
        // load is re-entered while this method holds the class lock, which works because
        // synchronized locks are reentrant. Example: no key before and a real key after gives
        // true.
        Secrets oldSecrets = secrets;
        load();
        boolean keyStateChanged = oldSecrets.hasOpenAiKey() != secrets.hasOpenAiKey();
        QuantumLogger.info("CONFIG", "Reloaded. Key state changed: " + keyStateChanged);
    }

    public static Secrets secrets() {
        return secrets;
    }

    public static Path secretsPath() {
        return secretsFile;
    }

    public static Path configDir() {
        return configDir;
    }

    private static void tryEnsureSecretsTemplate() {
        try {
            // An existing file is never overwritten, so a key the user entered survives restarts
            // and reloads.
            if (Files.exists(secretsFile)) {
                return;
            }
            String template = "{\n"
                    + "  \"_comment\": \"Nova Quantum API keys. NEVER share this file or commit it to git.\",\n"
                    + "  \"_help_openai\": \"Get a key at https://platform.openai.com/api-keys\",\n"
                    + "  \"openai_api_key\": \"REPLACE_WITH_YOUR_KEY\"\n"
                    + "}\n";
            Files.writeString(secretsFile, template, StandardCharsets.UTF_8);
            QuantumLogger.info("CONFIG", "Created secrets.json template at " + secretsFile);
        } catch (IOException ex) {
            QuantumLogger.warn("CONFIG", "Could not create secrets.json template at "
                    + secretsFile + " — create it manually with content: "
                    + "{\"openai_api_key\": \"YOUR_KEY\"}. Reason: " + ex.getMessage());
        }
    }

    private static Secrets readSecrets() {
        if (!Files.exists(secretsFile)) {
            QuantumLogger.info("CONFIG", "secrets.json not found — running with empty secrets");
            return Secrets.empty();
        }

        String json;
        try {
            json = Files.readString(secretsFile, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            QuantumLogger.error("CONFIG", "Failed to read secrets.json ("
                    + ex.getClass().getSimpleName() + ")", ex);
            return Secrets.empty();
        }

        if (json.isBlank()) {
            QuantumLogger.warn("CONFIG", "secrets.json is empty — running with empty secrets");
            return Secrets.empty();
        }

        try {
            // Valid JSON that is not an object, such as an array, makes getAsJsonObject throw,
            // which the generic catch below handles.
            com.google.gson.JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // A missing or JSON null field gives a null key; an object value throws from
            // getAsString and ends in the generic catch.
            String key = obj.has("openai_api_key") && !obj.get("openai_api_key").isJsonNull()
                    ? obj.get("openai_api_key").getAsString()
                    : null;
            return new Secrets(key);
        } catch (com.google.gson.JsonSyntaxException ex) {
            QuantumLogger.error("CONFIG", "secrets.json is malformed JSON. Fix the file and call /quantum reload.");
            return Secrets.empty();
        } catch (Exception ex) {
            QuantumLogger.error("CONFIG", "Unexpected error parsing secrets.json ("
                    + ex.getClass().getSimpleName() + ") — using empty secrets");
            return Secrets.empty();
        }
    }

    public static boolean hudEnabled() {
        return hudEnabled;
    }

    public static synchronized boolean toggleHudEnabled() {
        hudEnabled = !hudEnabled;
        // The flag flips in memory first; a failed write is only logged, so the new value holds
        // for the session but the next load reads the old file.
        writeHudEnabledQuiet();
        QuantumLogger.info("CONFIG", "hudEnabled toggled → " + hudEnabled);
        return hudEnabled;
    }

    private static boolean readHudEnabled() {
        // configFile is null until load has set the paths, and this case counts as the default.
        if (configFile == null || !Files.exists(configFile)) {
            return true;
        }
        try {
            String json = Files.readString(configFile, StandardCharsets.UTF_8);
            if (json.isBlank()) {
                return true;
            }
            com.google.gson.JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            if (!obj.has("hud_enabled") || obj.get("hud_enabled").isJsonNull()) {
                return true;
            }
            return obj.get("hud_enabled").getAsBoolean();
        } catch (com.google.gson.JsonSyntaxException ex) {
            QuantumLogger.warn("CONFIG", "config.json malformed — using default hudEnabled=true");
            return true;
        } catch (Exception ex) {
            QuantumLogger.warn("CONFIG", "Failed to read config.json ("
                    + ex.getClass().getSimpleName() + ") — using default hudEnabled=true");
            return true;
        }
    }

    private static void writeHudEnabledQuiet() {
        if (configFile == null) return;
        try {
            // The whole file is rewritten with only the hud_enabled entry, so other keys in
            // config.json are not kept.
            String json = "{\n  \"hud_enabled\": " + hudEnabled + "\n}\n";
            Files.writeString(configFile, json, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            QuantumLogger.warn("CONFIG", "Failed to persist hudEnabled to config.json — "
                    + ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }
}
